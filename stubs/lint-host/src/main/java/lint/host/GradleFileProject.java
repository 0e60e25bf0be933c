/*
 * Stand-in for the Gradle model that the Android Gradle plugin hands lint: the current variant's
 * main artifact lists, as resolved libraries, the dependencies that the folder's build.gradle
 * declares. Only the builder-model members that lint and the checks call are answered.
 */
package lint.host;

import com.android.builder.model.AndroidArtifact;
import com.android.builder.model.AndroidLibrary;
import com.android.builder.model.Dependencies;
import com.android.builder.model.MavenCoordinates;
import com.android.builder.model.Variant;
import com.android.tools.lint.client.api.LintClient;
import com.android.tools.lint.detector.api.Project;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GradleFileProject extends Project {

    // implementation 'g:a:v', compile "g:a:v", api 'g:a:v'
    private static final Pattern DEPENDENCY = Pattern.compile(
            "^\\s*(?:implementation|compile|api)\\s*\\(?\\s*['\"]([^:'\"]+):([^:'\"]+):([^'\"]+)['\"]",
            Pattern.MULTILINE);

    public GradleFileProject(LintClient client, File dir, File referenceDir) {
        super(client, dir, referenceDir);
    }

    @Override
    public Variant getCurrentVariant() {
        List<AndroidLibrary> libraries = new ArrayList<>();
        Matcher matcher = DEPENDENCY.matcher(readBuildFile());
        while (matcher.find()) {
            MavenCoordinates coordinates = model(MavenCoordinates.class,
                    "getGroupId", matcher.group(1), "getArtifactId", matcher.group(2), "getVersion", matcher.group(3));
            libraries.add(model(AndroidLibrary.class, "getResolvedCoordinates", coordinates));
        }
        Dependencies dependencies = model(Dependencies.class, "getLibraries", libraries);
        AndroidArtifact mainArtifact = model(AndroidArtifact.class, "getDependencies", dependencies);
        return model(Variant.class, "getMainArtifact", mainArtifact);
    }

    private String readBuildFile() {
        try {
            return new String(Files.readAllBytes(new File(getDir(), "build.gradle").toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** A model object of the given type that answers the named getters; any other call fails. */
    private static <T> T model(Class<T> type, Object... getterValues) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            for (int i = 0; i < getterValues.length; i += 2) {
                if (method.getName().equals(getterValues[i])) {
                    return getterValues[i + 1];
                }
            }
            throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName());
        }));
    }
}
