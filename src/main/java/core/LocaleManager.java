/*
 * Loads a table of translated labels from a cached translation.xml, fetching the XML through
 * GetListTranslationRequest and rewriting the cache when the file is missing, unreadable or empty.
 * It then resolves "{CLSID-LBL-...}" tokens in strings against that table. The Application and
 * mapping constructors register the new object as the static instance that getLocalizedString
 * reads. The constructor taking a Context and site key does not register, so its table is reached
 * only through getString on that object. Lookups fall back to Android string resources only when
 * no instance or table is present.
 */
package core;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import data.Session;

import helpers.StringHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.gartania.account.request.GetListTranslationRequest;
import net.rentarex.RequestResponse;

import ws.WSRequest;

public class LocaleManager {
    /**
     * Last object built by the Application or mapping constructor; the static lookups read it and
     * isInitialized tests it.
     */
    private static LocaleManager instance = null;

    /**
     * Label id to translated text, filled from the <code id=...> entries of the XML.
     */
    private HashMap<String, String> translations;


    /**
     * Works from the Session's box version and default language: reads the cached file, or fetches
     * and caches it, then parses it into the table.
     */
    public LocaleManager(Application application) {
    	instance = this;
        translations = new HashMap<String, String>();
        
        // In demo mode nothing is read or requested, so the table stays empty and every token
        // lookup yields an empty string.
        if (!Session.getInstance().isDemo())
        {
            String xml = null;

            File dir = new File(application.getFilesDir() + Session.getInstance().getBoxVersion() + "/" + Session.getInstance().getLang_clsid_deft());
            // The cache directory is created first so the later write has a folder to go into.
            dir.mkdirs();
            File translationFile = new File(dir.getAbsolutePath(), "translation.xml");
            if (translationFile.exists() && translationFile.canRead()) {
                try {
                    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(translationFile));
                    // The buffer is sized from the file length reported before the read.
                    byte[] bytes = new byte[(int) translationFile.length()];
                    bis.read(bytes);
                    bis.close();
                    xml = new String(bytes, Charset.defaultCharset());
                } catch (FileNotFoundException e) {
                    ThrowableExtension.printStackTrace(e);
                    xml = doTranslationRequest();
                    writeTranslationFile(translationFile, xml);
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                    xml = doTranslationRequest();
                    writeTranslationFile(translationFile, xml);
                }
                // An empty file or a failed re-read leaves xml empty or null. The file is deleted
                // and fetched once more, and if that request fails too, xml stays null.
                if (TextUtils.isEmpty(xml)) {
                    translationFile.delete();
                    xml = doTranslationRequest();
                    writeTranslationFile(translationFile, xml);
                }
            } else {
                xml = doTranslationRequest();
                writeTranslationFile(translationFile, xml);
            }

            // Group 1 is an id of word characters, whitespace and hyphens, and group 2 is the
            // text. For example, <code id="BTN-OK">OK</code> maps "BTN-OK" to "OK". Because . does
            // not match line breaks and .* is greedy, one match runs from a code tag to the last
            // </code> on the same line.
            Pattern pattern = Pattern.compile("<code id=\"([\\w\\d\\s-]*)\">(.*)</code>");
            // A null xml, after every request failed, is matched as an empty string and gives an
            // empty table.
            Matcher matcher = pattern.matcher(xml == null ? "" : xml);
            while (matcher.find()) {
                translations.put(matcher.group(1), matcher.group(2));
            }
        }
    }
    
    /**
     * Same cache-then-fetch flow, keyed by the explicit box version, site key and class id. When
     * reqIfNotExist is false and no readable file exists, nothing is requested.
     */
    public LocaleManager(Context context, boolean reqIfNotExist, String boxVersion, String site_key, String clsId ){
    	String xml = null;

        File dir = new File(context.getFilesDir() + boxVersion + "/" + clsId);
        dir.mkdirs();
        File translationFile = new File(dir.getAbsolutePath(), "translation.xml");
        if (translationFile.exists() && translationFile.canRead()) {
            try {
                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(translationFile));
                byte[] bytes = new byte[(int) translationFile.length()];
                bis.read(bytes);
                bis.close();
                xml = new String(bytes, Charset.defaultCharset());
            } catch (FileNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
                xml = doTranslationRequest(site_key, clsId);
                writeTranslationFile(translationFile, xml);
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
                xml = doTranslationRequest(site_key, clsId);
                writeTranslationFile(translationFile, xml);
            }
            if (TextUtils.isEmpty(xml)) {
                translationFile.delete();
                xml = doTranslationRequest(site_key, clsId);
                writeTranslationFile(translationFile, xml);
            }
        } else {
        	if( reqIfNotExist ) {
	            xml = doTranslationRequest(site_key, clsId);
	            writeTranslationFile(translationFile, xml);
        	}
        }

        translations = new HashMap<String, String>();
        // No cached file and no request: keep the translation table empty
        if (xml != null) {
            Pattern pattern = Pattern.compile("<code id=\"([\\w\\d\\s-]*)\">(.*)</code>");
            Matcher matcher = pattern.matcher(xml);
            while (matcher.find()) {
                translations.put(matcher.group(1), matcher.group(2));
            }
        }
    }
    
   /**
    * Keeps the given map object itself as the table, so later changes to it show in lookups, and
    * registers this object as the shared instance; a null map makes size() report 0.
    */
   public LocaleManager(HashMap<String, String> mapping) {
    	instance = this;
        translations = mapping;
    }
    
    public int size() {
    	return translations == null ? 0 : translations.size();
    }
    
    /**
     * Writes with the platform default encoding. Null content, meaning the request failed, writes
     * nothing and calls WSRequest.finishByException instead.
     */
    private void writeTranslationFile(File output, String content) {
        if (content == null) {
            WSRequest.finishByException();
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(output);
            fos.write(content.getBytes());
            fos.flush();
            // sync pushes the bytes to storage before the stream is closed and the method returns.
            fos.getFD().sync();
            fos.close();
        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            // A write error deletes the partial file, so the next load does not read truncated XML
            // as a valid cache.
            output.delete();
        }
    }

    /**
     * Requests the XML for the session's default language with no site key; any unsuccessful
     * response gives null.
     */
    private String doTranslationRequest() {
        RequestResponse response = GetListTranslationRequest.execute(new GetListTranslationRequest.GetListTranslationArgs(null, Session.getInstance().getLang_clsid_deft()));
        if (response.isSuccessful())
            return response.getValue();
        else return null;
    }
    
    private String doTranslationRequest(String site_key, String clsId) {
        RequestResponse response = GetListTranslationRequest.execute(new GetListTranslationRequest.GetListTranslationArgs(site_key, clsId));
        if( response.isSuccessful() )
        	return response.getValue();
        else return null;
    }

    /**
     * True once the Application or mapping constructor has run.
     */
    public static boolean isInitialized() {
        return instance != null;
    }

    public static String getLocalizedString(String value) {
        return getLocalizedString(value, (Context) null);
    }
    
    /**
     * Take "Hi {CLSID-LBL-42}!" as input: openIndex is 3 and closeIndex is 16, the id starts 11
     * characters after the brace and is "42", the prefix is "Hi " and the suffix is "!". With an
     * instance, an unknown id returns "" for the whole string. Without one, a Context maps the
     * label to a string resource, and with no Context the input comes back unchanged.
     */
    public static String getLocalizedString(String value, Context context) {
    	if (TextUtils.isEmpty(value)) return "";
        int openIndex = value.indexOf("{CLSID-LBL-");
        int closeIndex = value.indexOf("}");
        // Strings lacking either marker pass through untranslated; only the first token is
        // replaced.
        if (openIndex == -1 || closeIndex == -1) return value;

        String prefix = value.substring(0, openIndex);
        String suffix = value.substring(closeIndex + 1, value.length());
        String clsid = value.substring(openIndex + 11, closeIndex);

        if (instance != null) {
	        String translation = instance.translations.get(clsid);
	        return translation == null ? "" : prefix + translation + suffix;
        }
        
        if( context != null) {
        	// StringHelper.clsidToResName builds the resource name from the full label; an id of 0
        	// means no such string exists, which gives "".
        	int stringId = context.getResources().getIdentifier(StringHelper.clsidToResName("CLSID-LBL-" + clsid), "string", context.getPackageName());
        	if( stringId > 0 )
        		return prefix + context.getString(stringId) + suffix;
        	return "";
        }
        return value;
    }
    
    /**
     * Same resolution as getLocalizedString, but it reads this object's own table, which is how
     * the Context constructor's table is used.
     */
    public String getString(String value, Context context) {
    	if (TextUtils.isEmpty(value)) return "";
        int openIndex = value.indexOf("{CLSID-LBL-");
        int closeIndex = value.indexOf("}");
        if (openIndex == -1 || closeIndex == -1) return value;

        String prefix = value.substring(0, openIndex);
        String suffix = value.substring(closeIndex + 1, value.length());
        String clsid = value.substring(openIndex + 11, closeIndex);

        if( translations != null ) {
	        String translation = translations.get(clsid);
	        return translation == null ? "" : prefix + translation + suffix;
        }
        
        if( context != null) {
        	int stringId = context.getResources().getIdentifier(StringHelper.clsidToResName("CLSID-LBL-" + clsid), "string", context.getPackageName());
        	if( stringId > 0 )
        		return prefix + context.getString(stringId) + suffix;
        	return "";
        }
    	return value;
    }
}
