// Stand-in for the cloud SDK's SceneBean: a scene.
package com.tuya.smart.sdk.bean.scene;

import java.util.List;
import java.util.ArrayList;

public class SceneBean {
    private String id;
    private String name;
    private List<SceneCondition> conditions;
    private List<SceneTask> actions;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SceneCondition> getConditions() {
        return conditions;
    }

    public void setConditions(List<SceneCondition> conditions) {
        this.conditions = conditions;
    }

    public List<SceneTask> getActions() {
        return actions;
    }

    public void setActions(List<SceneTask> actions) {
        this.actions = actions;
    }

    public static SceneBean createSceneBean(String name, SceneCondition condition, List<SceneTask> tasks) {
        SceneBean bean = new SceneBean();
        bean.setName(name);
        List<SceneCondition> conditions = new ArrayList<>();
        if (condition != null) {
            conditions.add(condition);
        }
        bean.setConditions(conditions);
        bean.setActions(tasks);
        return bean;
    }
}
