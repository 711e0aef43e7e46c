/*
 * Singleton that requests the projects available for delegation, sending the token from
 * getToken(context), and unpacks the response into a list. fetchProjects enqueues the call with a
 * ProjectsCallback, whose retry action calls fetchProjects again.
 */
package com.solrabex.eba.api;

import android.content.Context;

import com.solrabex.eba.api.callback.ProgressCallback;
import com.solrabex.eba.restApi.models.AllProjectsItem;
import com.solrabex.eba.restApi.models.ProjectItem;

import java.util.ArrayList;
import java.util.List;

public class ProjectRepository extends BaseApi {
    private static final ProjectRepository instance = new ProjectRepository();
    /**
     * Overwritten by each getInstance call and kept as passed, without conversion to the
     * application Context.
     */
    private static Context context;

    private ProjectRepository() {
    }

    public static synchronized ProjectRepository getInstance(Context ctx) {
        context = ctx;
        return instance;
    }

    /**
     * Returns a new list of the response's Projects, or an empty list when Status is false;
     * Projects is read only when Status is true.
     */
    public List<ProjectItem> toProjectList(AllProjectsItem projectsResponse) {
        ArrayList<ProjectItem> alarms = new ArrayList<ProjectItem>();
        if (projectsResponse.Status) {
            for (ProjectItem alarm : projectsResponse.Projects) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    public void fetchProjects(final ProgressCallback<AllProjectsItem> callback) {
        getService(context).getDelegableProjects(getToken(context)).enqueue(
                new ProjectsCallback(this, context, callback, true, callback));
    }

}
