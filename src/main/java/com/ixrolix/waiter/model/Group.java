/*
 * Parses a feedback form template, the "groups" array under "template", into titled groups of
 * FeedBack fields, keeping the order of both groups and fields as they appear in the JSON. Each
 * field's settings are copied key by key through FeedBack's setters, and only fields whose type is
 * OPTIONS also get a list of option descriptions.
 */
package com.ixrolix.waiter.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Group implements Serializable {
    private String group_title;
    private String gt_allignment;
    private List<FeedBack> feedBacks;

    public String getGroup_title() {
        return group_title;
    }

    public void setGroup_title(String group_title) {
        this.group_title = group_title;
    }

    public String getGt_allignment() {
        return gt_allignment;
    }

    public void setGt_allignment(String gt_allignment) {
        this.gt_allignment = gt_allignment;
    }

    public List<FeedBack> getFeedBacks() {
        return feedBacks;
    }

    public void setFeedBacks(List<FeedBack> feedBacks) {
        this.feedBacks = feedBacks;
    }

    public static List<Group> parseForm(JSONObject jsonObject) {
        List<Group> groupList = new ArrayList<>();
        List<FeedBack> feedBacksList;
        JSONObject templateObj = jsonObject.optJSONObject("template");
        JSONArray groupArray = templateObj.optJSONArray("groups");

        for (int i = 0; i < groupArray.length(); i++) {
            // A new list per group, so fields added for one group never show up under another.
            feedBacksList = new ArrayList<>();
            JSONObject groups = groupArray.optJSONObject(i);
            Group group = new Group();
            group.setGroup_title(groups.optString("group_title"));
            group.setGt_allignment(groups.optString("gt_allignment"));
            //---------------Fields------------------
            JSONArray fieldsArray = groups.optJSONArray("fields");

            for (int j = 0; j < fieldsArray.length(); j++) {
                JSONObject jsonFields = fieldsArray.optJSONObject(j);
                FeedBack feedBack = new FeedBack();
                feedBack.setFieldId(jsonFields.optString("fieldId"));
                feedBack.setAnalytics_id(jsonFields.optString("analytics_id"));
                feedBack.setField_type(jsonFields.optString("field_type"));
                feedBack.setField_desc(jsonFields.optString("field_desc"));
                feedBack.setSelect_type(jsonFields.optString("select_type"));
                feedBack.setValidation_type(jsonFields.optString("validation_type"));
                feedBack.setMask(jsonFields.optBoolean("mask"));
                feedBack.setMandatory(jsonFields.optBoolean("mandatory"));
                // optInt gives 0 when scaleLength is missing or not numeric, so after this parser
                // the boxed scale length is 0 rather than null.
                feedBack.setScaleLength(jsonFields.optInt("scaleLength"));
                feedBack.setScale(jsonFields.optBoolean("scale"));
                feedBack.setTag(jsonFields.optString("tag"));
                //------------- Options for fields---------------------

                if (feedBack.getField_type().equalsIgnoreCase("OPTIONS")) {
                    List<String> strings = new ArrayList<>();
                    JSONArray optionArray = jsonFields.optJSONArray("options");
                    for (int k = 0; k < optionArray.length(); k++) {
                        JSONObject optionObj = optionArray.optJSONObject(k);
                        // Only each option's option_desc text is kept; an option object is reduced
                        // to that one string, e.g. {"option_desc":"Good"} becomes "Good".
                        strings.add(optionObj.optString("option_desc"));
                    }
                    feedBack.setOptionList(strings);
                }
                feedBacksList.add(feedBack);
            }
            group.setFeedBacks(feedBacksList);
            groupList.add(group);
        }


        return groupList;
    }
}
