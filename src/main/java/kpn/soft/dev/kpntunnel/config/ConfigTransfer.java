/*
 * Saves selected settings to a file and loads them back. exportConfig validates the name and
 * builds a plain key/value map with buildExportMap from App's getters. It encrypts each key and
 * value with a PbeCipher built on KPNCore.secretkey303, adds an unencrypted "303" marker, and
 * writes the map with Java serialization. importConfig reads the map through an ObjectInputStream
 * that resolves only HashMap and String, picks the cipher key by the marker, decrypts every entry,
 * and passes the result to applyImportMap, which writes into App's named preferences. Both methods
 * report their outcome through App.showMessage with a null view, so as a Toast.
 */
package kpn.soft.dev.kpntunnel.config;

import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.Map;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.natives.KPNCore;
import kpn.soft.dev.kpntunnel.prefs.AppConstants;
import kpn.soft.dev.kpntunnel.prefs.PbeCipher;

public class ConfigTransfer
{
    /**
     * The "EXPORT_INJECT" and "EXPORT_SSH" entries have empty values and act only as section
     * markers that applyImportMap tests for. Numbers and booleans are turned into strings because
     * the map holds strings only. The local port goes through getLocalPort, so an empty stored
     * port is exported as "8080".
     */
    private static HashMap buildExportMap(boolean exportInject, boolean exportSsh)
    {
        HashMap<String, String> extra = new HashMap<String, String>();
        if(exportInject)
        {
            extra.put("EXPORT_INJECT","");
            extra.put(AppConstants.PAYLOAD, App.getPayload());
            extra.put(AppConstants.PROXY_ADDRESS, App.getProxyAddress());
            extra.put(AppConstants.LOCAL_PORT, Integer.toString(App.getLocalPort()));
            extra.put(AppConstants.INJECT_SHARED_FLAG, Boolean.toString(App.isInjectSharedFlag()));
            extra.put(AppConstants.INJECT_SHARED_TOGGLE, Boolean.toString(App.isInjectSharedToggle()));
            extra.put(AppConstants.INJECT_SHARED_SWITCH, Boolean.toString(App.isInjectSharedSwitch()));
        }
        
        if(exportSsh)
        {
            extra.put("EXPORT_SSH","");
            extra.put("SSH_HOST", App.getSshHost());
            extra.put("SSH_PORT", Integer.toString(App.getSshPort()));
            extra.put("SSH_USERNAME", App.getSshUsername());
            extra.put("SSH_PASSWORD", App.getSshPassword());
            extra.put("SSH_UDPGW", App.getSshUdpgw());
        }
        return extra;
    }
    
    /**
     * All writes go through one editor applied once at the end. The config message is always
     * overwritten, with "" when the file has none. Lock flags default to false when missing. Group
     * values are copied without a presence check; Boolean.valueOf on a missing (null) or
     * non-"true" string gives false.
     */
    private static void applyImportMap(HashMap extra)
    {
        SharedPreferences.Editor edit = App.getPrefs().edit();
        
        String configMessage = (extra.containsKey(AppConstants.CONFIG_MESSAGE) ? (String) extra.get(AppConstants.CONFIG_MESSAGE) : "");
        edit.putString(AppConstants.CONFIG_MESSAGE, configMessage);

        if(extra.containsKey("EXPORT_INJECT"))
        {
            boolean injectExportFlag = (extra.containsKey(AppConstants.INJECT_EXPORT_FLAG) ? Boolean.valueOf((String) extra.get(AppConstants.INJECT_EXPORT_FLAG)) : false);
            edit.putBoolean(AppConstants.INJECT_EXPORT_FLAG, injectExportFlag);

            boolean injectExportToggle = (extra.containsKey(AppConstants.INJECT_EXPORT_TOGGLE) ? Boolean.valueOf((String) extra.get(AppConstants.INJECT_EXPORT_TOGGLE)) : false);
            edit.putBoolean(AppConstants.INJECT_EXPORT_TOGGLE,injectExportToggle);
            
            edit.putString(AppConstants.PAYLOAD, (String) extra.get(AppConstants.PAYLOAD));
            edit.putString(AppConstants.PROXY_ADDRESS, (String) extra.get(AppConstants.PROXY_ADDRESS));
            edit.putString(AppConstants.LOCAL_PORT, (String) extra.get(AppConstants.LOCAL_PORT));
            edit.putBoolean(AppConstants.INJECT_SHARED_FLAG, Boolean.valueOf((String) extra.get(AppConstants.INJECT_SHARED_FLAG)));
            edit.putBoolean(AppConstants.INJECT_SHARED_TOGGLE, Boolean.valueOf((String) extra.get(AppConstants.INJECT_SHARED_TOGGLE)));
            edit.putBoolean(AppConstants.INJECT_SHARED_SWITCH, Boolean.valueOf((String) extra.get(AppConstants.INJECT_SHARED_SWITCH)));            
        }

        if(extra.containsKey("EXPORT_SSH"))
        {
            boolean sshExportFlag = (extra.containsKey(AppConstants.SSH_EXPORT_FLAG) ? Boolean.valueOf((String) extra.get(AppConstants.SSH_EXPORT_FLAG)) : false);
            edit.putBoolean(AppConstants.SSH_EXPORT_FLAG, sshExportFlag);            
            
            boolean sshExportToggle = (extra.containsKey(AppConstants.SSH_EXPORT_TOGGLE) ? Boolean.valueOf((String) extra.get(AppConstants.SSH_EXPORT_TOGGLE)) : false);
            edit.putBoolean(AppConstants.SSH_EXPORT_TOGGLE, sshExportToggle);            

            edit.putString("SSH_HOST", (String) extra.get("SSH_HOST"));
            edit.putString("SSH_PORT", (String) extra.get("SSH_PORT"));
            edit.putString("SSH_USERNAME", (String) extra.get("SSH_USERNAME"));
            edit.putString("SSH_PASSWORD", (String) extra.get("SSH_PASSWORD"));
            edit.putString("SSH_UDPGW", (String) extra.get("SSH_UDPGW"));            
        }
            
        edit.apply();
    }
    
    /**
     * Returns true after the decrypted settings are stored, and false after any exception, each
     * case reported by a message.
     */
    public static boolean importConfig(String configPath)
    {
        FileInputStream fin = null;
        try
        {
            HashMap<String, String> extra = new HashMap<String, String>();
            fin = new FileInputStream(configPath);
            // The anonymous subclass checks every class name before it is loaded: anything other
            // than HashMap or String, and every proxy class, raises InvalidClassException, which
            // ends in the catch block below.
            ObjectInputStream ois = new ObjectInputStream(fin)
            {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                {
                    String name = desc.getName();
                    if(!name.equals(HashMap.class.getName()) && !name.equals(String.class.getName()))
                    {
                        throw new InvalidClassException(name, "Unexpected class in config file");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
                {
                    throw new InvalidClassException("Unexpected proxy class in config file");
                }
            };
            PbeCipher pbeCipher;
            // The file holds one serialized HashMap whose keys and values are encrypted strings;
            // the cast is unchecked.
            HashMap<String, String> encrypted = (HashMap<String, String>) ois.readObject();
            ois.close();
            fin.close();
            // the "303" marker selects the newer key; older files use the 301 key
            if(encrypted.containsKey("303"))
            {
                // The plaintext marker is removed before the loop, so it is never passed to
                // decrypt.
                encrypted.remove("303");
                pbeCipher = new PbeCipher(KPNCore.secretkey303());
            }
            else
            {
                pbeCipher = new PbeCipher(KPNCore.secretkey301());
            }
            
            
            for(Map.Entry<String, String> entry : encrypted.entrySet())
            {
                String key = entry.getKey();
                String value = entry.getValue();
                // Keys and values are decrypted separately; a wrong key or a damaged entry throws,
                // and the import then stores nothing.
                extra.put(pbeCipher.decrypt(key), pbeCipher.decrypt(value));
            }
            applyImportMap(extra);
            App.showMessage(null, "Importação Sucedida");
            return true;
        }
        catch (Exception e)
        {
            // Closes the file stream when the failure happened before the explicit close above.
            try { if (fin != null) fin.close(); } catch (IOException ignored) {}
            App.showMessage(null, "Erro Importação : " + e.toString());
        }

        return false;
    }
    
    /**
     * The four lock flags and the config message are not settings read from App; they are
     * encrypted into the file for importers to store.
     */
    public static boolean exportConfig(String namaConfig, boolean exportInject, boolean exportSsh,  boolean injectExportFlag, boolean injectExportToggle, boolean sshExportFlag, boolean sshExportToggle, String configMessage)
    {
        // check name
        for(String i:new String[]{"/","\\","\r","\n",".RLST"})
        {
            // Any forbidden sequence, such as "/" in "a/b", rejects the name with a message before
            // any file is touched.
            if(namaConfig.contains(i))
            {
                App.showMessage(null, "Char \"" + i + "\" not Allowed");  
                return false;
            }
        }
        
        // The empty-name check runs after the character check; both return false.
        if(namaConfig.equals(""))
        {
            App.showMessage(null, "Unknown config name");  
            return false;
        }
        
        // At least one section must be chosen, or the file would hold only lock flags and the
        // message.
        if(!exportInject && !exportSsh)
        {
            App.showMessage(null, "Please select export option");    
            return false;
        }

        File file = new File("/sdcard/BR-1 PREMIUM");
        if(!file.exists()) file.mkdir();
        // The name gets the ".RLST" suffix, so "cfg" becomes "cfg.RLST" in that folder;
        // FileOutputStream truncates an existing file of that name.
        String pathLocation = "/sdcard/BR-1 PREMIUM/" +namaConfig+ ".RLST";

        try
        {
            PbeCipher pbeCipher = new PbeCipher(KPNCore.secretkey303());
            HashMap<String, String> encrypted = new HashMap<String, String>();
            // The marker stays in plaintext so importConfig can choose the 303 key before
            // decrypting anything.
            encrypted.put("303", "");
            encrypted.put(pbeCipher.encrypt(AppConstants.INJECT_EXPORT_FLAG), pbeCipher.encrypt(String.valueOf(injectExportFlag)));
            encrypted.put(pbeCipher.encrypt(AppConstants.INJECT_EXPORT_TOGGLE), pbeCipher.encrypt(String.valueOf(injectExportToggle)));
            encrypted.put(pbeCipher.encrypt(AppConstants.SSH_EXPORT_FLAG), pbeCipher.encrypt(String.valueOf(sshExportFlag)));
            encrypted.put(pbeCipher.encrypt(AppConstants.SSH_EXPORT_TOGGLE), pbeCipher.encrypt(String.valueOf(sshExportToggle)));
            encrypted.put(pbeCipher.encrypt(AppConstants.CONFIG_MESSAGE), pbeCipher.encrypt(configMessage));
            FileOutputStream fout = new FileOutputStream(pathLocation);
            ObjectOutputStream oos = new ObjectOutputStream(fout);
            HashMap<String, String> extra = buildExportMap(exportInject, exportSsh);
            for (Map.Entry<String, String> entry: extra.entrySet())
            {
                encrypted.put(pbeCipher.encrypt(entry.getKey()), pbeCipher.encrypt(entry.getValue()));
            }
            // The whole map is written as a single HashMap object, the shape importConfig expects
            // to read back.
            oos.writeObject(encrypted);
            oos.flush();
            oos.close();
            fout.close();
            App.showMessage(null, "Configuração Exportada \"" + namaConfig + "\"");        
            return true;
        }
        catch (Exception e)
        {
            // Any failure, including a cipher error, is reported as a message and the method
            // returns false.
            App.showMessage(null, "Export error : " + e.toString());
        }
        return false;
    }


}
