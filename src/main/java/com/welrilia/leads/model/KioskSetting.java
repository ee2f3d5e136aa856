/*
 * Mutable holder for one kiosk option: an enable flag, the positions of a field and of an option,
 * the FormField itself, and the option label with its visibility and color.
 */
package com.welrilia.leads.model;

public class KioskSetting {
    private boolean enable;
    /**
     * Hex color string that starts as black, #000000; the setter accepts any string without
     * checking its format.
     */
    private String optionLabelColor = "#000000";
    /**
     * fieldIndex and optionIndex both start at 0, which is also a valid first position, so a value
     * of 0 alone does not mean the index was never set.
     */
    private int fieldIndex;
    private int optionIndex;
    private boolean showLabel;
    /**
     * Null until setFormField is called; nothing here ties it to fieldIndex.
     */
    private FormField formField;
    private String optionLabel;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }


    public int getFieldIndex() {
        return fieldIndex;
    }

    public void setFieldIndex(int fieldIndex) {
        this.fieldIndex = fieldIndex;
    }

    public int getOptionIndex() {
        return optionIndex;
    }

    public void setOptionIndex(int optionIndex) {
        this.optionIndex = optionIndex;
    }

    public boolean isShowLabel() {
        return showLabel;
    }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

    public FormField getFormField() {
        return formField;
    }

    public void setFormField(FormField formField) {
        this.formField = formField;
    }

    public String getOptionLabel() {
        return optionLabel;
    }

    public void setOptionLabel(String optionLabel) {
        this.optionLabel = optionLabel;
    }

    public String getOptionLabelColor() {
        return optionLabelColor;
    }

    public void setOptionLabelColor(String optionLabelColor) {
        this.optionLabelColor = optionLabelColor;
    }
}
