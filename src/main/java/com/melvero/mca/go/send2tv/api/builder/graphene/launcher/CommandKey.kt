/*
 * Maps each command field to the string key under which builders store its value in their command
 * map.
 */
package com.melvero.mca.go.send2tv.api.builder.graphene.launcher

enum class CommandKey(val value: String) {
    COMMAND("cmd"),
    ACCOUNT("acc"),
    CONTENT("content"),
    IS_TRAILER("isTrailer"),
    START("start"),
    PARENTAL_PIN("parentalPin"),
    CHANNEL("channel"),
    LANGUAGE("lang"),
    POSITION("pos"),
    SPEED("speed"),
    VOLUME("level"),
    DEVICE_NAME("deviceName")
}
