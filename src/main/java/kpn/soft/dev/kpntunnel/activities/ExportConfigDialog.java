package kpn.soft.dev.kpntunnel.activities;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.config.ConfigTransfer;

import swit.speed.play.R;

/**
 * Export dialog: config name, note, what to export and the four lock flags.
 */
class ExportConfigDialog implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private View view;

    ExportConfigDialog(MainActivity activity) {
        this.activity = activity;
    }

    void show() {
        view = activity.getLayoutInflater().inflate(R.layout.export_config, null);
        ((EditText) view.findViewById(R.id.export_note)).setText(App.getExportNote());
        android.support.v7.a.ad builder = new android.support.v7.a.ad(activity);
        builder.a("Exportar Config");
        builder.a(view);
        builder.a("Exportar", this);
        builder.b("Cancelar", null);
        builder.b().show();
    }

    private boolean isChecked(int id) {
        return ((CheckBox) view.findViewById(id)).isChecked();
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        String name = ((EditText) view.findViewById(R.id.export_name)).getText().toString();
        String note = ((EditText) view.findViewById(R.id.export_note)).getText().toString();
        App.setExportNote(note);
        ConfigTransfer.exportConfig(name, isChecked(R.id.export_inject), isChecked(R.id.export_ssh),
                isChecked(R.id.export_inject_flag), isChecked(R.id.export_inject_toggle),
                isChecked(R.id.export_ssh_flag), isChecked(R.id.export_ssh_toggle), note);
        dialoginterface.dismiss();
    }
}
