package kpn.soft.dev.kpntunnel.activities;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.prefs.AppConstants;
import kpn.soft.dev.kpntunnel.prefs.AppUtils;
import kpn.soft.dev.kpntunnel.prefs.RootShell;

class BinaryInstallerRunnable implements Runnable {
    final MainActivity activity;

    BinaryInstallerRunnable(MainActivity activity) {
        this.activity = activity;
    }

    private void deleteRecursive(File file) {
        if (file.isDirectory()) {
            File children[] = file.listFiles();
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    private void copyStream(InputStream inputstream, OutputStream outputstream)
            throws IOException {
        byte buffer[] = new byte[1024];
        do {
            int count = inputstream.read(buffer);
            if (count != -1) {
                outputstream.write(buffer, 0, count);
            } else {
                return;
            }
        } while (true);
    }

    private boolean hasBinaries() {
        if (new File("/data/data/swit.speed.play/files").exists()) {
            String names[] = AppConstants.binaries;
            int i = names.length;
            int j = 0;
            do {
                if (j >= i) {
                    names = AppConstants.scripts;
                    i = names.length;
                    j = 0;
                    do {
                        if (j >= i) {
                            return true;
                        }
                        if (!new File("/data/data/swit.speed.play/files/" + names[j]).exists()) {
                            break;
                        }
                        j++;
                    } while (true);
                    break;
                }
                if (!new File("/data/data/swit.speed.play/files/" + names[j]).exists()) {
                    break;
                }
                j++;
            } while (true);
        }

        return false;
    }

    private boolean extractAssets(String names[], String assetDir) {
        boolean extracted = false;
        AssetManager assetmanager = App.getContext().getAssets();
        InputStream inputstream = null;
        OutputStream outputstream = null;
        try {
            for (String name : names) {
                inputstream = assetmanager.open(assetDir + name);
                outputstream = new FileOutputStream("/data/data/swit.speed.play/files/" + name);
                copyStream(inputstream, outputstream);
                inputstream.close();
                outputstream.flush();
                outputstream.close();
            }

            extracted = true;
        } catch (Exception e) {
            try { if (inputstream != null) inputstream.close(); } catch (IOException ignored) {}
            try { if (outputstream != null) outputstream.close(); } catch (IOException ignored) {}
            App.showMessage(null, "Initialize binaries failed, " + e);
        }
        return extracted;
    }

    @Override
    public void run() {
        if (!hasBinaries()) {
            RootShell rootshell = new RootShell();
            List list = new ArrayList();
            File file = new File("/data/data/swit.speed.play/files");
            if (file.exists()) {
                deleteRecursive(file);
            }
            file.mkdir();
            boolean extracted;

            if (AppUtils.pie)
                extracted = extractAssets(AppConstants.binaries, "bin/pie/");
            else
                extracted = extractAssets(AppConstants.binaries, "bin/");

            if (extracted && extractAssets(AppConstants.scripts, "shell/")) {

                list.add("chmod 771 /data/data/swit.speed.play/files");
                String names[] = AppConstants.scripts;
                int i = names.length;
                int j = 0;
                do {
                    if (j >= i) {
                        names = AppConstants.binaries;
                        i = names.length;
                        for (j = 0; j < i; j++) {
                            list.add("chmod 700 /data/data/swit.speed.play/files/" + names[j]);
                        }
                        break;
                    }
                    list.add("chmod 700 /data/data/swit.speed.play/files/" + names[j]);
                    j++;
                } while (true);

                rootshell.run(list);
                if (rootshell.isSuccess()) {
                    App.showMessage(null, "All binary prepared");
                    return;
                }
                App.showMessage(null, rootshell.getError());
                return;
            }
        }
    }
}
