/*
 * Maps integer forbidden-technology codes to constants; fromInt returns the matching constant, or
 * UNKNOWN for any unmatched code.
 */
package com.melvero.mca.gvpclient.model.type

enum class ForbiddenTechnologyType (val value: Int){
    UNKNOWN(0),
    WIFI(1),
    MN(2),
    /**
     * Value 3 equals WIFI plus MN, but codes are compared as whole values, not as bits.
     */
    MN_AND_WIFI(3);

    companion object{
        fun fromInt(value: Int): ForbiddenTechnologyType {
            for(mType in ForbiddenTechnologyType.values()){
                if(mType.value == value){
                    return mType
                }
            }
            return UNKNOWN
        }
    }

}
