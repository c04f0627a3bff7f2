/*
 * Maps integer blackout target codes to constants; fromInt returns the constant whose value
 * matches, or UNKNOWN for any other code.
 */
package com.melvero.mca.gvpclient.model.type

enum class BlackoutTargetType (val value: Int){
    UNKNOWN(0),
    OTT(1),
    IPTV(2);

    companion object{
        fun fromInt(value: Int): BlackoutTargetType {
            for(mType in BlackoutTargetType.values()){
                if(mType.value == value){
                    return mType
                }
            }
            return UNKNOWN
        }
    }

}
