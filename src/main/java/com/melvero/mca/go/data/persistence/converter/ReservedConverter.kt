/*
 * Declares an empty singleton object with no members or converter functions.
 */
package com.melvero.mca.go.data.persistence.converter

object ReservedConverter {

}
