import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.Set;

/**
 * Build step (build/resources.sh): rewrites a library built against the old Android support library
 * to AndroidX with Google's Jetifier, as a Gradle build with Jetifier on does.
 * Usage: java -cp 'target/jetifier/*' build/Jetify.java in.aar out.aar
 */
public class Jetify {
    /**
     * Suppresses deprecation warnings raised by the Jetifier API calls below.
     */
    @SuppressWarnings("deprecation")
    public static void main(String[] args) {
        // Uses Jetifier's default config, which holds the support-library to AndroidX mapping;
        // args[0] is the input archive and args[1] the output.
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, false, false, false, null);
        processor.transform2(Set.of(new FileMapping(new File(args[0]), new File(args[1]))), true, false);
    }
}
