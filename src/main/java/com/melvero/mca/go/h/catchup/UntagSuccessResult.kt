/*
 * Marks a successful untag and carries the untagged item's id.
 */
package com.melvero.mca.go.h.catchup

class UntagSuccessResult( id: Long ) : ContentRef( id )
