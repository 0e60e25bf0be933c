/*
 * Writes a throwaway build.gradle listing the given coordinates, runs lint on it through
 * GradleFileClient with AdsIssueRegistry, and checks the text report for the adapter mismatch
 * warning. isValidVersion is also tested directly.
 */
package com.facebook.ads.lint.checks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import lint.host.GradleFileClient;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DependenciesDetectorTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private String lint(String... dependencies) throws IOException {
        File dir = folder.newFolder();
        StringBuilder build = new StringBuilder("dependencies {\n");
        for (String dependency : dependencies) {
            build.append("    implementation '").append(dependency).append("'\n");
        }
        Files.write(new File(dir, "build.gradle").toPath(), build.append("}\n").toString().getBytes(StandardCharsets.UTF_8));
        StringWriter report = new StringWriter();
        new GradleFileClient(report).run(new AdsIssueRegistry(), dir);
        return report.toString();
    }

    @Test
    public void warnsAtTheAdapterLineOnlyWhenVersionsDiffer() throws IOException {
        String mismatch = lint("com.facebook.android:audience-network-sdk:4.99.1", "com.google.ads.mediation:facebook:4.28.0.0");
        assertTrue(mismatch, mismatch.contains("build.gradle:3: Warning: Version compatibility mismatch: SDK 4.99.1, adapter 4.28.0.0 [FBAdapterVersionMismatch]"));

        String match = lint("com.facebook.android:audience-network-sdk:4.28.1", "com.google.ads.mediation:facebook:4.28.0.0");
        assertTrue(match, match.contains("No issues found"));
    }

    @Test
    public void silentWhenTheAdapterOrTheSdkIsAbsent() throws IOException {
        // With only one of the two artifacts there is nothing to compare, so no warning.
        assertTrue(lint("com.facebook.android:audience-network-sdk:4.99.1").contains("No issues found"));
        assertTrue(lint("com.google.ads.mediation:facebook:4.28.0.0").contains("No issues found"));
    }

    @Test
    public void comparesMajorAndMinorAsText() {
        assertTrue(DependenciesDetector.isValidVersion("6.2.0", "6.2.1.0"));
        assertFalse(DependenciesDetector.isValidVersion("6.2.0", "6.3.0"));
        assertFalse(DependenciesDetector.isValidVersion("5.2.0", "6.2.0"));
        // Parts are compared as text, so "02" and "2" count as different.
        assertFalse(DependenciesDetector.isValidVersion("6.02", "6.2"));
        // These two cases expect that when one side has no minor part, the versions pass even
        // though the majors differ.
        assertTrue(DependenciesDetector.isValidVersion("6", "5.1"));
        assertTrue(DependenciesDetector.isValidVersion("6.1", "5"));
    }
}
