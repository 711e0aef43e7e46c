/*
 * Calls fetchProjects again with the original callback, which builds a new request with the token
 * read at that moment.
 */
package com.solrabex.eba.api;

import com.solrabex.eba.api.callback.DoneCallback;

class ProjectsRetryAction implements DoneCallback {

    final ProjectsCallback projectsCallback;

    ProjectsRetryAction(ProjectsCallback projectsCallback) {
        this.projectsCallback = projectsCallback;
    }

    @Override public void onDone() {
        projectsCallback.projectRepository.fetchProjects(projectsCallback.callback);
    }
}
