/*
 * Gives each download state the string label that is stored and compared.
 */
package com.melvero.mca.go.data.download2

interface DownloadStateLabeled {
      val stateName: String
}
