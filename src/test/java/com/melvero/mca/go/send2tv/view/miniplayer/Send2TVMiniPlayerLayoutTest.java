/*
 * The test builds the mini player inside a real AppCompatActivity and wires its callbacks. It then
 * sets the device name and a state and reads the resulting views. After each setState the main
 * looper is idled, so any posted work runs before the assertions.
 */
package com.melvero.mca.go.send2tv.view.miniplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvero.mca.go.send2tv.api.discover.RemoteType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cl.movistarplay.R;
import kotlin.Unit;

/**
 * The mini player shows what the TV plays and the control for its state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Send2TVMiniPlayerLayoutTest {

    @Test
    public void showsTheTitleTheDeviceAndTheControlForTheState() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Send2TVMiniPlayerLayout miniPlayer = new Send2TVMiniPlayerLayout(activity);
        List<MiniPlayerPlayerState> clicks = new ArrayList<>();
        // The first callback records each state handed over when the control is tapped; the second
        // callback is ignored.
        miniPlayer.initMiniplayer(activity, state -> { clicks.add(state); return Unit.INSTANCE; }, state -> Unit.INSTANCE);
        MiniplayerContent content = new MiniplayerContent("Película", "Salón", MiniplayerContent.ContentType.VOD);

        // The action button is enabled before the Pause state is set, and the assertions below
        // expect the control to be visible.
        miniPlayer.setActionButtonEnabled(true);
        miniPlayer.setDeviceName("Salón");
        miniPlayer.setState(new Pause(content));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Película", ((TextView) miniPlayer.findViewById(R.id.tv_title)).getText().toString());
        // The subtitle combines a fixed phrase with the name given to setDeviceName.
        assertEquals("Reproduciendo en Salón", ((TextView) miniPlayer.findViewById(R.id.tv_subtitle)).getText().toString());
        assertEquals(View.VISIBLE, miniPlayer.findViewById(R.id.iv_button).getVisibility());
        // A tap on the button's container hands the current Pause state to the first callback.
        miniPlayer.findViewById(R.id.cl_button).performClick();
        assertTrue(clicks.get(0) instanceof Pause);

        // For a PIN request from a set-top box, the subtitle asks for the PIN, the lock icon shows
        // and the play control hides.
        miniPlayer.setState(new PinRequest(content, RemoteType.STB));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ingresa el PIN parental en la TV", ((TextView) miniPlayer.findViewById(R.id.tv_subtitle)).getText().toString());
        assertEquals(View.VISIBLE, miniPlayer.findViewById(R.id.iv_block).getVisibility());
        assertEquals(View.GONE, miniPlayer.findViewById(R.id.iv_button).getVisibility());
    }
}
