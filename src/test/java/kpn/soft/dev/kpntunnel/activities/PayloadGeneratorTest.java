package kpn.soft.dev.kpntunnel.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import kpn.soft.dev.kpntunnel.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import swit.speed.play.R;

@RunWith(RobolectricTestRunner.class)
public class PayloadGeneratorTest {

    private static Activity open(String url, int... clicks) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_generator);
        Activity a = Robolectric.buildActivity(PayloadGenerator.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((Spinner) a.findViewById(R.id.payload_method)).setSelection(1); // GET
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.payload_url)).setText(url);
        return click(a, clicks);
    }

    private static Activity click(Activity a, int... ids) {
        for (int id : ids)
            a.findViewById(id).performClick();
        return a;
    }

    @Test
    public void randomFrontInjectWithHostJoinsBothUrls() {
        open("http://a.example/;http://b.example/", R.id.payload_random, R.id.payload_front_inject,
                R.id.payload_host, R.id.payload_generate);
        assertEquals("GET http://a.example/ HTTP/1.1[crlf]Host: a.example[crlf*2][real_raw][random]"
                + "GET http://b.example/ HTTP/1.1[crlf]Host: b.example[crlf*2][real_raw]", App.getPayload());

        open("http://k1.example/;http://k2.example/;http://k3.example/", R.id.payload_repeat,
                R.id.payload_keep_alive, R.id.payload_generate);
        String part = "[raw][crlf]Connection: Keep-Alive[crlf]Proxy-Connection: Keep-Alive[crlf*2]";
        assertEquals(part + "[repeat]" + part + "[repeat]" + part, App.getPayload());
    }

    @Test
    public void exclusiveBoxesEmptyUrlAndBackSplit() {
        String before = App.getPayload();
        Activity a = open("", R.id.payload_repeat, R.id.payload_random);
        EditText url = (EditText) a.findViewById(R.id.payload_url);
        assertFalse(((CheckBox) a.findViewById(R.id.payload_repeat)).isChecked());
        assertEquals("http://http://bughost.example/;https://bug2.com/;etc", url.getHint().toString());
        click(a, R.id.payload_random);
        assertEquals("http://bughost.example/", url.getHint().toString());

        click(a, R.id.payload_front_inject, R.id.payload_generate);
        assertEquals("URL is empty", ShadowToast.getTextOfLatestToast());
        assertEquals(before, App.getPayload());

        url.setText("http://a.example/");
        click(a, R.id.payload_back_inject, R.id.payload_spit, R.id.payload_generate);
        assertEquals("[real_raw][split]GET http://a.example/ HTTP/1.1[crlf*2]", App.getPayload());
    }
}
