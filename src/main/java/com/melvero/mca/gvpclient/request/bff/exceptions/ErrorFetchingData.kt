/*
 * A BFF exception that carries an error detail alongside its message.
 */
package com.melvero.mca.gvpclient.request.bff.exceptions

class ErrorFetchingData(val errorDetail: String, message: String) : BFFException(message)
