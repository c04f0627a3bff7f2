/*
 * Protect result: Success holds the protected recording, Failure holds the GvpException, and the
 * sealed hierarchy lets a when cover both.
 */
package com.melvero.mca.gvpclient.recording.schedule

import com.melvero.mca.gvpclient.model.ProtectRecording
import com.melvero.mca.gvpclient.throwables.gvp.GvpException

public sealed class ProtectOutcome {
    public class Success(
        public val recording: ProtectRecording,
    ) : ProtectOutcome()

    public class Failure(
        public val error: GvpException,
    ) : ProtectOutcome()
}
