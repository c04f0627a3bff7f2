/*
 * Lists the states a recording can be reported in.
 */
package com.melvero.mca.go.recording;

public  enum RecordingStatus {
    REC, CANCEL, PENDING_REC, PENDING_CANCEL, UNKNOWN;
}
