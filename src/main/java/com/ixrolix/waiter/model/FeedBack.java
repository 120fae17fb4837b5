/*
 * Holds one feedback form field together with the answer chosen for it, and turns a JSON object's
 * "feedbacks" array into a list of such fields. The form definition fills the descriptive fields
 * (type, description, scale length, options, flags), while selectedSingle, selectedProgress and
 * selectedMulti carry the current answer, each starting empty or zero so an unanswered field reads
 * as blank rather than null. Objects are filled either through the setters or, in getFeedBack, by
 * Gson matching JSON keys to the field names exactly, so keys like field_type and analytics_id
 * must keep their underscores.
 */
package com.ixrolix.waiter.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBack implements Serializable {
    private String fieldId;
    private String restId;
    private String feedbackId;
    private String orderId;
    private String orderDate;
    private String feedbackDate;
    private String field_type;
    /**
     * Boxed Integer, so it can be null when nothing sets it; Group.parseForm stores optInt's
     * result here, which is 0 when the key is absent.
     */
    private Integer scaleLength;
    private String field_desc;
    private String validation_type;
    /**
     * Stays null unless set; Group.parseForm sets it only for fields whose type is OPTIONS.
     */
    private List<String> optionList;
    /**
     * The answer slots start as an empty string, zero and an empty list; Gson creates instances
     * through the implicit no-argument constructor, so these defaults survive when a JSON entry
     * lacks the key.
     */
    private String selectedSingle = "";
    private Integer selectedProgress = 0;
    private List<String> selectedMulti = new ArrayList<>();
    private boolean scale;
    private boolean mask;
    private boolean mandatory;
    private String select_type;
    private String analytics_id;
    private String tag;
    /**
     * Package-private and insertion-ordered, so iteration follows the order entries were put in;
     * the setter replaces the whole map rather than copying into it.
     */
    LinkedHashMap<String, String> fieldMap = new LinkedHashMap<String, String>();

    public Integer getScaleLength() {
        return scaleLength;
    }

    public void setScaleLength(Integer scaleLength) {
        this.scaleLength = scaleLength;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getField_type() {
        return field_type;
    }

    public void setField_type(String field_type) {
        this.field_type = field_type;
    }

    public String getField_desc() {
        return field_desc;
    }

    public void setField_desc(String field_desc) {
        this.field_desc = field_desc;
    }

    public String getValidation_type() {
        return validation_type;
    }

    public void setValidation_type(String validation_type) {
        this.validation_type = validation_type;
    }

    public String getFeedbackDate() {
        return feedbackDate;
    }

    public void setFeedbackDate(String feedbackDate) {
        this.feedbackDate = feedbackDate;
    }

    public String getRestId() {
        return restId;
    }

    public void setRestId(String restId) {
        this.restId = restId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getFeedbackId() {
        return feedbackId;
    }

    public void setFeedbackId(String feedbackId) {
        this.feedbackId = feedbackId;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public LinkedHashMap<String, String> getFieldMap() {
        return fieldMap;
    }

    public void setFieldMap(LinkedHashMap<String, String> fieldMap) {
        this.fieldMap = fieldMap;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSelectedSingle() {
        return selectedSingle;
    }

    public String getAnalytics_id() {
        return analytics_id;
    }

    public void setAnalytics_id(String analytics_id) {
        this.analytics_id = analytics_id;
    }

    public Integer getSelectedProgress() {
        return selectedProgress;
    }

    public void setSelectedProgress(Integer selectedProgress) {
        this.selectedProgress = selectedProgress;
    }

    public void setSelectedSingle(String selectedSingle) {
        this.selectedSingle = selectedSingle;
    }

    public List<String> getSelectedMulti() {
        return selectedMulti;
    }

    public void setSelectedMulti(List<String> selectedMulti) {
        this.selectedMulti = selectedMulti;
    }

    public String getSelect_type() {
        return select_type;
    }

    public void setSelect_type(String select_type) {
        this.select_type = select_type;
    }

    public boolean isScale() {
        return scale;
    }

    public void setScale(boolean scale) {
        this.scale = scale;
    }

    public boolean isMask() {
        return mask;
    }

    public void setMask(boolean mask) {
        this.mask = mask;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public List<String> getOptionList() {
        return optionList;
    }

    public void setOptionList(List<String> optionList) {
        this.optionList = optionList;
    }

    /**
     * Each element of the "feedbacks" array is turned back into text and handed to Gson, so nested
     * objects and arrays map onto the list fields by name. A JSONException stops the loop and the
     * elements read before it are returned. Elements keep array order, e.g. an array of three
     * entries gives a list of three in the same order.
     */
    public static ArrayList<FeedBack> getFeedBack(JSONObject jsonObject) {
        JSONArray jsonArray;
        Gson gson = new Gson();
        ArrayList<FeedBack> feedBacks = new ArrayList<>();
        try {
            jsonArray = jsonObject.optJSONArray("feedbacks");
            for (int i = 0; i < jsonArray.length(); i++) {
                Object values = jsonArray.get(i);
                FeedBack feedBack = gson.fromJson(values.toString(), FeedBack.class);
                feedBacks.add(feedBack);

            }
        } catch (JSONException e) {
        }

        return feedBacks;
    }
}
