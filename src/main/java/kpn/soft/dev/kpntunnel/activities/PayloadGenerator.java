package kpn.soft.dev.kpntunnel.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import kpn.soft.dev.kpntunnel.App;

import swit.speed.play.R;

public class PayloadGenerator extends android.support.v7.app.AppCompatActivity {
    CheckBox randomBox;
    CheckBox repeatBox;
    EditText urlInput;
    CheckBox frontQueryBox;
    CheckBox backQueryBox;
    String defaultUrl = "http://bughost.example/";
    String method = "CONNECT";
    private CheckBox splitBox;
    private RadioButton normalInjectRadio;
    private RadioButton frontInjectRadio;
    private RadioButton backInjectRadio;
    private CheckBox keepAliveBox;
    private CheckBox hostBox;
    private CheckBox onlineHostBox;
    private CheckBox reverseBox;
    private CheckBox userAgentBox;
    private String[] methods = {"CONNECT", "GET", "POST", "PUT", "HEAD", "TRACE", "OPTIONS", "PATCH", "PROPATCH", "DELETE", "MOVE"};
    private String payloadTemplate = "[raw]";

    private String buildPayload(String anInputUrl) {
        StringBuilder builder = new StringBuilder();
        payloadTemplate = "[raw]";
        String firstUrl = anInputUrl.replace("http://", "").replace("https://", "");
        if (firstUrl.contains("/"))
            firstUrl = firstUrl.split("/")[0];

        if (frontQueryBox.isChecked()) {
            payloadTemplate = "[method] [host_port] [protocol]".replace("[host_port]", firstUrl + "@[host_port]");
        } else if (backQueryBox.isChecked()) {
            payloadTemplate = "[method] [host_port] [protocol]".replace("[host_port]", "[host_port]@" + firstUrl);
        }

        builder.append("METHOD URL HTTP/1.1".replace("METHOD", method).replace("URL", anInputUrl));
        if (hostBox.isChecked())
            builder.append("[crlf]Host: " + firstUrl);

        if (onlineHostBox.isChecked()) {
            if (!builder.toString().contains("Host: "))
                builder.append("[crlf]Host: " + firstUrl);

            builder.append("[crlf]X-Online-Host: " + firstUrl);
        }

        if (reverseBox.isChecked()) {
            if (!builder.toString().contains("Host: "))
                builder.append("[crlf]Host: " + firstUrl);

            builder.append("[crlf]X-Forwarded-For: " + firstUrl);
        }
        
        if (userAgentBox.isChecked())
            builder.append("[crlf]User-Agent: [ua]");
        
        if (keepAliveBox.isChecked()) {
            payloadTemplate += "[crlf]Connection: Keep-Alive[crlf]Proxy-Connection: Keep-Alive[crlf*2]";
            builder.append("[crlf]Connection: Keep-Alive[crlf]Proxy-Connection: Keep-Alive[crlf*2]");
        } else if (frontQueryBox.isChecked() || backQueryBox.isChecked()) {
            payloadTemplate += "[crlf*2]";
            builder.append("[crlf*2]");
        } else {
            payloadTemplate = "[real_raw]";
            builder.append("[crlf*2]");
        }

        if (normalInjectRadio.isChecked()) {
            return payloadTemplate;
        } else if (frontInjectRadio.isChecked()) {
            if (splitBox.isChecked())
                return builder.toString() + "[split]" + payloadTemplate;
            else
                return builder.toString() + payloadTemplate;
        } else if (backInjectRadio.isChecked()) {
            if (splitBox.isChecked())
                return payloadTemplate + "[split]" + builder.toString();
            else
                return payloadTemplate + builder.toString();
        } else {
            return "";
        }

    }

    final void generatePayload() {
        String payload;
        String url = urlInput.getText().toString();
        if (url.equals("") && !normalInjectRadio.isChecked()) {
            App.showMessage(null, "URL is empty");
            return;
        }

        if (randomBox.isChecked() && url.contains(";")) {
            String[] urls = url.split(";");
            payload = "";
            for (int i = 0, j = urls.length; i < j; i++) {
                payload += buildPayload(urls[i]);
                if (i < j - 1)
                    payload += "[random]";
            }
        } else if (repeatBox.isChecked() && url.contains(";")) {
            String[] urls = url.split(";");
            payload = "";
            for (int i = 0, j = urls.length; i < j; i++) {
                payload += buildPayload(urls[i]);
                if (i < j - 1)
                    payload += "[repeat]";
            }
        } else {
            payload = buildPayload(url);
        }

        App.setPayload(payload.trim());
        App.showMessage(null, "Payload generated");
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payload_generator);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        randomBox = (CheckBox) findViewById(R.id.payload_random);
        repeatBox = (CheckBox) findViewById(R.id.payload_repeat);
        splitBox = (CheckBox) findViewById(R.id.payload_spit);
        Spinner methodSpinner = (Spinner) findViewById(R.id.payload_method);
        urlInput = (EditText) findViewById(R.id.payload_url);
        normalInjectRadio = (RadioButton) findViewById(R.id.payload_normal_inject);
        frontInjectRadio = (RadioButton) findViewById(R.id.payload_front_inject);
        backInjectRadio = (RadioButton) findViewById(R.id.payload_back_inject);
        frontQueryBox = (CheckBox) findViewById(R.id.payload_front_query);
        backQueryBox = (CheckBox) findViewById(R.id.payload_back_query);
        keepAliveBox = (CheckBox) findViewById(R.id.payload_keep_alive);
        hostBox = (CheckBox) findViewById(R.id.payload_host);
        onlineHostBox = (CheckBox) findViewById(R.id.payload_online_host);
        reverseBox = (CheckBox) findViewById(R.id.payload_reverse);
        userAgentBox = (CheckBox) findViewById(R.id.payload_user_agent);
        Button generateButton = (Button) findViewById(R.id.payload_generate);
        methodSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, methods));
        methodSpinner.setOnItemSelectedListener(new MethodSelectedListener(this));
        randomBox.setOnClickListener(new RandomClickListener(this));
        repeatBox.setOnClickListener(new RepeatClickListener(this));
        frontQueryBox.setOnClickListener(new FrontQueryClickListener(this));
        backQueryBox.setOnClickListener(new BackQueryClickListener(this));
        generateButton.setOnClickListener(new GenerateClickListener(this));
    }
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        if (id == android.R.id.home)
            finish();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (randomBox.isChecked() || repeatBox.isChecked())
            urlInput.setHint("http://http://bughost.example/;https://bug2.com/;etc");
        else
            urlInput.setHint(defaultUrl);
    }
}
