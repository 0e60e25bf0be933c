package com.facebook.ads.lint.checks;

import com.android.tools.lint.client.api.IssueRegistry;
import com.android.tools.lint.detector.api.Issue;

import java.util.Collections;
import java.util.List;

/**
 * The registry that lint loads from this jar: its manifest names it under Lint-Registry-v2.
 */
public class AdsIssueRegistry extends IssueRegistry {

    @Override
    public List<Issue> getIssues() {
        return Collections.singletonList(DependenciesDetector.ADAPTER_VERSION_ISSUE);
    }
}
