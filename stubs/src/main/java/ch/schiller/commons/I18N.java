// Host stand-in: the host's text lookup. Bundle "messages" in the class's package or the nearest
// parent package that has one; MessageFormat with the arguments; a missing key returns the key.
package ch.schiller.commons;

import java.text.MessageFormat;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

public final class I18N {

    private static final Map<String, Optional<ResourceBundle>> BUNDLES = new ConcurrentHashMap<>();

    private I18N() {
    }

    public static String translate(Class<?> clazz, String key, Object... args) {
        ResourceBundle bundle = findBundle(clazz);
        if (bundle == null || key == null || !bundle.containsKey(key)) {
            return key;
        }
        String text = bundle.getString(key);
        return args.length == 0 ? text : MessageFormat.format(text, args);
    }

    private static ResourceBundle findBundle(Class<?> clazz) {
        String pkg = clazz.getPackageName();
        while (true) {
            Optional<ResourceBundle> bundle = BUNDLES.computeIfAbsent(pkg, p -> load(p, clazz.getClassLoader()));
            if (bundle.isPresent() || pkg.isEmpty()) {
                return bundle.orElse(null);
            }
            int dot = pkg.lastIndexOf('.');
            pkg = dot < 0 ? "" : pkg.substring(0, dot);
        }
    }

    private static Optional<ResourceBundle> load(String pkg, ClassLoader loader) {
        try {
            return Optional.of(ResourceBundle.getBundle(pkg.isEmpty() ? "messages" : pkg + ".messages",
                    java.util.Locale.getDefault(), loader));
        } catch (MissingResourceException e) {
            return Optional.empty();
        }
    }
}
