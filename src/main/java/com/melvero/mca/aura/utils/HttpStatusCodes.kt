/*
 * Holds HTTP-style status numbers as private values and exposes a few through read-only properties
 * and functions. Callers check close and error codes against these: ignoredCode gives the web
 * socket normal-closure code, and restartCode and alternateRestartCode give the two codes that
 * call for a restart. Most of the private constants are not read by any member of this object.
 */
package com.melvero.mca.aura.utils

object HttpStatusCodes {

    private val CODE_200 = 200
    private val CODE_200_ALT = 200
    private val CODE_300 = 300
    private val CODE_204 = 204
    private const val CODE_210 = 210
    private const val CODE_211 = 211
    private const val CODE_212 = 212
    private const val CODE_213 = 213
    private const val CODE_214 = 214
    private const val CODE_220 = 220
    private val CODE_400 = 400
    /**
     * These are vars but private, and nothing in this object reassigns them, so each getter below
     * keeps returning its starting value, beginning with 400 taken from CODE_400.
     */
    private var CURRENT_400 = CODE_400
    private var CURRENT_401 = 401
    private var CURRENT_402 = 402
    private var CURRENT_403 = 403
    private var CURRENT_404 = 404

    private const val CODE_440 = 440
    private const val CODE_441 = 441
    private const val CODE_442 = 442
    private const val CODE_443 = 443
    private const val CODE_450 = 450
    private const val CODE_451 = 451
    private const val CODE_460 = 460
    private const val CODE_461 = 461
    private const val CODE_462 = 462
    private const val CODE_463 = 463
    private const val CODE_470 = 470
    private const val CODE_480 = 480
    private const val CODE_490 = 490
    private const val CODE_500 = 500
    private const val CODE_500_ALT = 500
    private const val CODE_511 = 511
    private const val CODE_410 = 410
    private const val CODE_411 = 411
    private const val CODE_412 = 412
    private const val CODE_413 = 413
    private const val CODE_414 = 414
    private const val CODE_415 = 415
    private const val CODE_420 = 420
    private const val CODE_421 = 421
    private const val CODE_422 = 422
    private const val CODE_430 = 430
    private const val CODE_431 = 431
    private const val CODE_432 = 432
    private const val CODE_433 = 433
    private const val CODE_434 = 434
    private const val CODE_435 = 435


    /**
     * Both code200 and code200Alt return 200, so either one matches a plain success status.
     */
    val code200: Int
        get() = CODE_200

    val code204: Int
        get() = CODE_204

    val code200Alt: Int
        get() = CODE_200_ALT

    val code300: Int
        get() = CODE_300

    /**
     * Each current getter returns the matching CURRENT value from above, for example current404
     * returns 404.
     */
    val current400: Int
        get() = CURRENT_400

    val current401: Int
        get() = CURRENT_401

    val current402: Int
        get() = CURRENT_402

    val current403: Int
        get() = CURRENT_403

    val current404: Int
        get() = CURRENT_404

    /**
     * The web socket code of a conversation closed on purpose.
     */
    const val normalClosure = 1000

    /**
     * A close or error with this code is expected and shown to nobody.
     */
    fun ignoredCode() = normalClosure

    /**
     * Codes after which Aura must start again: no conversation manager (401) or no conversation
     * (402).
     */
    fun restartCode() = CURRENT_401

    /**
     * Returns 402, the code paired with the 401 from restartCode, so a caller checking for a
     * restart should test both.
     */
    fun alternateRestartCode() = CURRENT_402
}
