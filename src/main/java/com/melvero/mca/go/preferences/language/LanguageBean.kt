/*
 * One language option with a display name, a code and a mutable checked flag. The single-argument
 * form starts checked with an empty code.
 */
package com.melvero.mca.go.preferences.language

data class LanguageBean private constructor(val displayLanguage: String?, val iso639_2: String?, var isChecked: Boolean) {
    constructor(displayLanguage: String?, iso639_2: String?) : this(displayLanguage, iso639_2, false)
    constructor(displayLanguage: String?) : this(displayLanguage, "", true)
}
