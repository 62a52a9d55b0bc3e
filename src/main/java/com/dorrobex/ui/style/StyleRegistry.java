/*
 * Turns style text into StyleMap objects and matches stored style rules against views, classes,
 * ids and tags. The static part parses JSON files, style sheets and inline 'key: value;' strings,
 * and memoizes the results in two bounded caches shared by the whole process. resolveStyleFile and
 * resolveStyleByName read and fill the name cache; parseStyleString uses the inline cache. Each
 * instance keeps its own rules, registered through addRule either under a key or in an ordered
 * list, and every for* method funnels into lookup. Maps handed out from the caches are the cached
 * objects themselves, so changing one changes what later callers see.
 */
package com.dorrobex.ui.style;

import android.osm.shop.shopboss.R;
import android.view.View;

import com.dorrobex.ui.ResourceContext;
import com.dorrobex.ui.StyleMap;
import com.dorrobex.ui.core.error.StyleFormatException;
import com.dorrobex.ui.style.parser.StyleSource;
import com.dorrobex.ui.style.parser.StyleTextReader;
import com.dorrobex.ui.style.parser.StyleValueCodec;
import com.dorrobex.ui.util.ViewSelectorUtils;
import com.deepe.base.util.BoundedCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StyleRegistry {

    /**
     * Both caches are static: file or sheet names keyed by String.hashCode() in the first
     * (capacity 15), raw inline style strings keyed by the string itself in the second (capacity
     * 300).
     */
    private static BoundedCache<Integer, StyleMap> namedStyles = new BoundedCache<>(15);
    private static BoundedCache<String, StyleMap> inlineStyles = new BoundedCache<>(300);

    /**
     * Rules registered with a non-empty key; a later rule with the same key replaces the earlier
     * one.
     */
    private Hashtable<String, StyleRule> rulesByKey = new Hashtable<>();
    /**
     * Rules without a key, kept in registration order because lookup returns the first one that
     * matches.
     */
    private List<StyleRule> unkeyedRules = new ArrayList<>();

    public static StyleMap findByHash(int hash) {
        return namedStyles.get(hash);
    }

    /**
     * Splits grouped selectors in place and returns the same map, so {'h1, h2': v} becomes {'h1':
     * v, 'h2': v} with each part trimmed. Grouped keys are collected first and changed after the
     * loop, because removing from keySet while iterating over it would fail. An expanded part
     * overwrites any existing key of the same name.
     */
    public static StyleMap expandCommaSelectors(StyleMap styleMap) {
        Set<String> keySet = styleMap.keySet();
        List<String> removeKeys = new ArrayList<>();
        Map<String, Object> addKeys = new HashMap<>();
        for (String selector : keySet) {
            String[] group = selector.split(",");
            if (group.length > 1) {
                removeKeys.add(selector);
                Object value = styleMap.get(selector);
                for (String item : group) {
                    addKeys.put(item.trim(), value);
                }
            }
        }
        if (removeKeys.size() > 0) {
            for (String item : removeKeys) {
                styleMap.remove(item);
            }
        }
        if (addKeys.size() > 0) {
            for (Map.Entry<String, Object> entry : addKeys.entrySet()) {
                styleMap.put(entry.getKey(), entry.getValue());
            }
            return styleMap;
        }
        return styleMap;
    }

    public static StyleMap resolveStyleFile(ResourceContext context, String filename) {
        // The cache is skipped on read when the context asks for no cache, but the fresh result is
        // still stored below.
        StyleMap styleMap = context.isNoCache() ? null : findByName(filename);
        if (styleMap != null) {
            return styleMap;
        }
        // A '<name>.json' file takes priority. Only when it is missing or empty is the plain name
        // read as sheet text.
        String jsonFileName = filename + ".json";
        String jsonText = context.getSource().read(jsonFileName);
        if (!StyleStringUtils.isEmpty(jsonText)) {
            styleMap = parseJsonStyle(jsonText);
        } else {
            String sheetText = context.getSource().read(filename);
            styleMap = parseSheetStyle(sheetText);
        }
        // A failed parse returns null and is not cached, so the next call tries the files again.
        if (styleMap != null) {
            expandCommaSelectors(styleMap);
            cacheByName(filename, styleMap);
        }
        return styleMap;
    }

    /**
     * The argument is parsed directly as sheet text rather than read from a file, and the result
     * is cached under that text's hash. Unlike resolveStyleFile, it does not expand comma
     * selectors.
     */
    public static StyleMap resolveStyleByName(String name) {
        StyleMap styleMap = findByName(name);
        if (styleMap != null) {
            return styleMap;
        }
        styleMap = parseSheetStyle(name);
        if (styleMap != null) {
            cacheByName(name, styleMap);
        }
        return styleMap;
    }

    private static void cacheInline(String style, StyleMap styleMap) {
        inlineStyles.put(style, styleMap);
    }

    public static void cacheByName(String name, StyleMap styleMap) {
        // Only the hash is kept, so two names with equal hashCode share one slot and the later put
        // wins.
        namedStyles.put(name.hashCode(), styleMap);
    }

    private static StyleMap getParsedInline(String style) {
        return inlineStyles.get(style);
    }

    /**
     * 'color: red; width:10' gives two entries, with keys and values decoded and keys normalized.
     * A part is skipped if it has more than one colon, such as 'a:b:c', or if split shortens it to
     * one element, as with 'a:'. A result with no entries is returned as null and not cached, so
     * such strings are parsed again on every call.
     */
    public static StyleMap parseStyleString(String style) {
        if (style == null) {
            return null;
        }
        StyleMap result = getParsedInline(style);
        if (result != null) {
            return result;
        }
        StyleMap styleMap = new StyleMap();
        String[] items = style.split(";");
        for (int i = 0; i < items.length; i++) {
            if (items[i].contains(":")) {
                String[] kv = items[i].split(":");
                if (kv.length == 2) {
                    String keyString = kv[0].trim();
                    String valueString = kv[1].trim();
                    styleMap.put(StyleValueCodec.normalizeKey(StyleValueCodec.decode(keyString)), StyleValueCodec.decode(valueString));
                }
            }
        }
        if (!styleMap.isEmpty()) {
            result = styleMap;
        }
        if (result != null) {
            cacheInline(style, result);
        }
        return result;
    }

    public static StyleMap findByName(String name) {
        return findByHash(name.hashCode());
    }

    /**
     * A format error is printed and turned into null.
     */
    private static StyleMap parseJsonStyle(String jsonText) {
        if (StyleStringUtils.isEmpty(jsonText))
            return null;

        StyleMap styleMap = null;
        try {
            styleMap = StyleMap.parseJson(jsonText);
        } catch (StyleFormatException e) {
            e.printStackTrace();
        }
        return styleMap;
    }

    private static StyleMap parseSheetStyle(String sheet) {
        if (StyleStringUtils.isEmpty(sheet)) {
            return null;
        }
        // fromSheet parses the reader's extracted text, not the raw sheet. If the reader finds
        // nothing, the result is null.
        StyleSource source = new StyleTextReader(sheet).read();
        if (source == null) {
            return null;
        }
        return StyleMap.fromSheet(source.getText());
    }

    /**
     * Uses the view's id as the prefix and, as the suffix, the class string stored in the view tag
     * under R.color.xn_grey.
     */
    public final StyleMatch forView(View view) {
        String suffixClasses = (String) view.getTag(R.color.xn_grey);
        return lookup(ViewSelectorUtils.idOf(view), suffixClasses);
    }

    public final StyleMatch forClass(String prefix, String className) {
        return lookup(prefix, "." + className);
    }

    /**
     * Empty input gives null, and a single class gives forClass's result directly. With several
     * classes, every non-null match is merged into one result that also records each match's
     * suffix. In that case the result is an empty match, not null, when nothing matches.
     */
    public final StyleMatch forClasses(String prefix, String[] ruleClasses) {
        if (StyleStringUtils.isEmpty(ruleClasses)) {
            return null;
        }
        if (1 == ruleClasses.length) {
            return forClass(prefix, ruleClasses[0]);
        }
        StyleMatch matches = new StyleMatch();
        for (String c : ruleClasses) {
            StyleMatch m = forClass(prefix, c);
            if (m == null) {
                continue;
            }
            matches.merge(m);
            String suffix = m.getSuffix();
            if (suffix != null) {
                matches.addSelector(suffix);
            }
        }
        return matches;
    }

    public final void addRule(String key, StyleRule rule) {
        if (StyleStringUtils.isEmpty(key)) {
            unkeyedRules.add(rule);
        } else {
            rulesByKey.put(key, rule);
        }
    }

    public final StyleMatch forId(String prefix, String id) {
        return lookup(prefix, "#" + id);
    }

    public final StyleMatch forTag(String prefix, String tag) {
        return lookup(prefix, tag);
    }

    /**
     * With a prefix, only the rule stored under that key is consulted, and the suffix is never
     * matched, only written into the label: ('main', '.btn') labels the match '.btn[main]'.
     * Without a prefix, the unkeyed rules are tried in order, and the first whose selector matches
     * and yields a non-empty match is returned.
     */
    public final StyleMatch lookup(String prefix, String suffix) {
        if (prefix != null) {
            StyleRule rule = rulesByKey.get(prefix);
            if (rule == null) return null;
            return StyleMatch.of(suffix + "[" + prefix + "]", rule);
        }
        for (StyleRule rule : unkeyedRules) {
            if (rule.getSelector().matches(suffix)) {
                StyleMatch result = StyleMatch.of(suffix, rule);
                if (result.isEmpty()) {
                    continue;
                }
                return result;
            }
        }
        return null;
    }
}
