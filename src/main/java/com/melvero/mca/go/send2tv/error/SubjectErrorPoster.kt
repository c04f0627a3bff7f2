/*
 * Publishes errors into a subject injected under the error qualifier and returns that same subject
 * as the stream, so subscribers see what postError sends.
 */
package com.melvero.mca.go.send2tv.error

import com.melvero.mca.go.send2tv.di.ObservableModule
import io.reactivex.subjects.Subject
import org.koin.core.KoinComponent
import org.koin.core.inject

class SubjectErrorPoster : ErrorPoster, KoinComponent {

    private val subject: Subject<Throwable> by inject(ObservableModule.NAMED_SUBJECT_ERROR)

    override fun postError(throwable: Throwable) {
        subject.onNext(throwable)
    }

    override fun errorToObservable(): Subject<Throwable> = subject
}
