/*
 * Resolves display text by key, first from a dictionary of Word terms and then from the app's
 * string resources, and fills "%@" placeholders with parameters. setDictionary loads the map, and
 * the parameter overloads pass the looked-up text through getParameterizedString. Resource lookups
 * go through DataManager.getContext, so DataManager must be initialized first.
 */
package com.velvotia.serveturelibrary.util;

import com.velvotia.serveturelibrary.model.Word;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LanguageManager {

    private static LanguageManager instance = null;

    public static LanguageManager getInstance() {
        if (instance == null) {
            instance = new LanguageManager();
        }
        return instance;
    }

    private Map<String, String> dictionary = new HashMap<>();


    /**
     * Entries accumulate across calls and are never cleared; a later duplicate term overwrites the
     * earlier definition.
     */
    public void setDictionary(Word[] words) {

        if(words != null) {
            for(int i = 0; i < words.length; i++)
                dictionary.put(words[i].getTerm(), words[i].getDefinition());
        }

    }

    @Deprecated
    public String getString(String line) {
        if(dictionary.get(line) != null){
            return dictionary.get(line);
        }else{
           // Falls back to a string resource with the same name. getIdentifier returns 0 when none
           // exists, and the method then returns null.
           int resIdx =  DataManager.getContext().getResources().getIdentifier(line, "string", DataManager.getContext().getPackageName());
           if(resIdx != 0){
               return DataManager.getContext().getResources().getString(resIdx);
           }
        }
        return null;
    }

    public String getString(int id) {
        // The id is mapped to its entry name so that a dictionary term of that name overrides the
        // resource. Unlike the String overload, a miss gives "" rather than null.
        String resName = DataManager.getContext().getResources().getResourceEntryName(id);
        if(dictionary.containsKey(resName)) {
            return dictionary.get(resName);
        } else {
            int resIdx =  DataManager.getContext().getResources().getIdentifier(resName, "string", DataManager.getContext().getPackageName());
            if(resIdx != 0) {
                return DataManager.getContext().getResources().getString(resIdx);
            }
        }
        return "";
    }

    public String getString(int id, String... params) {
        return getParameterizedString(getString(id), params);
    }

    /**
     * Replaces each "%@" placeholder in order with the matching parameter
     */
    private String getParameterizedString(String line, final String... params) {
        if(line != null) {
            Matcher matcher = Pattern.compile("%@").matcher(line);
            StringBuffer result = new StringBuffer();
            int i = 0;
            // Example: "In %@ at %@" with {"Paris", "9"} gives "In Paris at 9". A placeholder with
            // no parameter, or with a null one, stays as "%@", and quoteReplacement keeps '$' and
            // '\' literal.
            while (matcher.find()) {
                if (i < params.length) {
                    String text = params[i];
                    if (text != null)
                        matcher.appendReplacement(result, Matcher.quoteReplacement(text));
                }
                i++;
            }
            matcher.appendTail(result);
            line = result.toString();
        }
        return  line;
    }

    @Deprecated
    public String getString(String line, final String[] params) {
        return getParameterizedString(getString(line), params);
    }
}
