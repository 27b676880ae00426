package kpn.soft.dev.kpntunnel.activities;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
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
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Exportar Config");
        builder.setView(view);
        builder.setPositiveButton("Exportar", this);
        builder.setNegativeButton("Cancelar", null);
        builder.create().show();
    }

    private boolean isChecked(int id) {
        return ((CheckBox) view.findViewById(id)).isChecked();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = ((EditText) view.findViewById(R.id.export_name)).getText().toString();
        String note = ((EditText) view.findViewById(R.id.export_note)).getText().toString();
        App.setExportNote(note);
        ConfigTransfer.exportConfig(name, isChecked(R.id.export_inject), isChecked(R.id.export_ssh),
                isChecked(R.id.export_inject_flag), isChecked(R.id.export_inject_toggle),
                isChecked(R.id.export_ssh_flag), isChecked(R.id.export_ssh_toggle), note);
        dialog.dismiss();
    }
}
