package com.melvero.mca.gvpclient.repositories.user

/**
 * Only Success carries a value. Empty and Loading hold no data.
 */
sealed class Resource<T> {
    class Success<T>(val data: T): Resource<T>()
    class Empty<T>: Resource<T>()
    class Loading<T>: Resource<T>()
}
