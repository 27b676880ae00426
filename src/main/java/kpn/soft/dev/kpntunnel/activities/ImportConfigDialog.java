package kpn.soft.dev.kpntunnel.activities;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.config.ConfigItem;
import kpn.soft.dev.kpntunnel.config.ConfigListAdapter;
import kpn.soft.dev.kpntunnel.config.ConfigTransfer;

import swit.speed.play.R;

/**
 * File list of the import dialog: a parent directory row, then folders, then files.
 * A folder row opens its list, a file row imports the file.
 */
class ImportConfigDialog implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private final List<ConfigItem> items = new ArrayList<ConfigItem>();

    ImportConfigDialog(MainActivity activity) {
        this.activity = activity;
    }

    void show(String path) {
        File dir = new File(path);
        File parent = dir.getParentFile();
        if (parent != null) {
            items.add(new ConfigItem("..", "parent directory", parent.getPath()));
        }
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory()) {
                    items.add(new ConfigItem(file.getName(), "folder", file.getPath()));
                }
            }
            for (File file : files) {
                if (!file.isDirectory()) {
                    String name = file.getName();
                    int dot = name.lastIndexOf('.');
                    String kind = dot > 0 ? name.substring(dot) : "file";
                    items.add(new ConfigItem(name, kind, file.getPath()));
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(dir.getPath());
        builder.setAdapter(new ConfigListAdapter(activity, R.layout.file_view_row, items), this);
        builder.setNegativeButton("Cancelar", null);
        builder.create().show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ConfigItem item = items.get(which);
        dialog.dismiss();
        if (item.getType().equals("folder") || item.getType().equals("parent directory")) {
            new ImportConfigDialog(activity).show(item.getPath());
        } else if (ConfigTransfer.importConfig(item.getPath())) {
            String message = App.getConfigMessage();
            if (!message.equals("")) {
                App.showMessage(null, message);
            }
            activity.refreshFields();
        }
    }
}
