/*
 * Lint detector that, after a Gradle file is checked, looks through the resolved compile libraries
 * of the current build variant for one SDK artifact and one mediation adapter artifact. It warns
 * when their major and minor versions differ. getCompileDependencies supplies the library list and
 * afterCheckFile picks out the two coordinates. checkAdapter compares them with isValidVersion and
 * reports at a guessed Gradle location. If either artifact is absent, nothing is reported.
 */
package com.facebook.ads.lint.checks;

import com.android.builder.model.AndroidArtifact;
import com.android.builder.model.AndroidLibrary;
import com.android.builder.model.Dependencies;
import com.android.builder.model.MavenCoordinates;
import com.android.builder.model.Variant;
import com.android.tools.lint.detector.api.Category;
import com.android.tools.lint.detector.api.Context;
import com.android.tools.lint.detector.api.Detector;
import com.android.tools.lint.detector.api.Implementation;
import com.android.tools.lint.detector.api.Issue;
import com.android.tools.lint.detector.api.LintUtils;
import com.android.tools.lint.detector.api.Location;
import com.android.tools.lint.detector.api.Project;
import com.android.tools.lint.detector.api.Scope;
import com.android.tools.lint.detector.api.Severity;

import java.text.MessageFormat;

public class DependenciesDetector extends Detector implements Detector.GradleScanner {

    /**
     * Gradle scope ties this detector to build files, which is what makes lint call afterCheckFile
     * for them.
     */
    private static final Implementation IMPLEMENTATION = new Implementation(
            DependenciesDetector.class,
            Scope.GRADLE_SCOPE);
    /**
     * The issue id is the name users pass to suppress or configure this warning, and 7 is its lint
     * priority.
     */
    public static final Issue ADAPTER_VERSION_ISSUE = Issue.create(
            "FBAdapterVersionMismatch",
            "Audience Network version may not work with the Audience Network SDK",

            "Adapters are certified with specific versions of the SDK. "
                    + "Ensure to use the same major and minor version for both. "
                    + "Please visit https://developers.google.com/admob/android/facebook"
                    + "#android_studio_integration_recommended for further details.",

            Category.CORRECTNESS,
            7,
            Severity.WARNING,
            IMPLEMENTATION);

    @Override
    public void afterCheckFile(Context context) {
        // Both stay null until a match is seen; if a coordinate matches more than once, the last
        // library in the list wins.
        MavenCoordinates sdk = null;
        MavenCoordinates adMobAdapter = null;

        // Null means a non-Gradle project or no current variant, so there is nothing to compare.
        Dependencies dependencies = getCompileDependencies(context.getProject());
        if (dependencies == null) {
            return;
        }

        for (AndroidLibrary library : dependencies.getLibraries()) {
            MavenCoordinates dependency = library.getResolvedCoordinates();

            // Matching is exact on group id and artifact id only; the version plays no part in
            // picking a library.
            if (dependency.getGroupId().equals("com.facebook.android") &&
                    dependency.getArtifactId().equals("audience-network-sdk")) {
                sdk = dependency;
            } else if (dependency.getGroupId().equals("com.google.ads.mediation") &&
                    dependency.getArtifactId().equals("facebook")) {
                adMobAdapter = dependency;
            }
        }
        if (sdk != null) {
            checkAdapter(context, sdk, adMobAdapter); // sdk is mandatory
        }
    }

    private void checkAdapter(Context context, MavenCoordinates sdk, MavenCoordinates adapter) {
        // adapter is optional
        if (adapter == null) {
            return;
        }
        if (!isValidVersion(sdk.getVersion(), adapter.getVersion())) {
            String dependencyName = MessageFormat.format("{0}:{1}:{2}", adapter.getGroupId(),
                    adapter.getArtifactId(), adapter.getVersion());
            // The group:artifact:version text is searched for from the project directory to place
            // the warning near the adapter's declaration.
            Location location = LintUtils.guessGradleLocation(context.getClient(),
                    context.getProject().getDir(), dependencyName);
            String message = MessageFormat.format("Version compatibility mismatch: SDK {0}, adapter {1}",
                    sdk.getVersion(), adapter.getVersion());
            context.report(ADAPTER_VERSION_ISSUE, location, message);

        }
    }

    /**
     * Compares the first two dot-separated parts as plain strings, so "05.1" and "5.1" differ. A
     * version with fewer than two parts, such as "5", always counts as compatible.
     */
    public static boolean isValidVersion(String version1, String version2) {
        String[] splitVersion1 = version1.split("\\.");
        if (splitVersion1.length < 2) {
            return true;
        }
        String[] splitVersion2 = version2.split("\\.");
        if (splitVersion2.length < 2) {
            return true;
        }
        return splitVersion1[0].equals(splitVersion2[0]) && splitVersion1[1].equals(splitVersion2[1]);
    }

    /**
     * Gives the main artifact's dependencies for the current variant, or null when the project is
     * not built with Gradle or has no variant.
     */
    public static Dependencies getCompileDependencies(Project project) {
        if (!project.isGradleProject()) {
            return null;
        }
        Variant variant = project.getCurrentVariant();
        if (variant == null) {
            return null;
        }
        AndroidArtifact artifact = variant.getMainArtifact();
        return artifact.getDependencies();
    }

}
