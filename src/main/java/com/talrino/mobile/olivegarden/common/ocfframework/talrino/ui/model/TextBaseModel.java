/*
 * Read-only list of named content entries. Neither the outer list nor each MainContent's name and
 * content has a setter, so all are filled only reflectively, as by deserialization.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class TextBaseModel implements Serializable {

    private List<MainContent> mainContent;

    public List<MainContent> getMainContent() {
        return mainContent;
    }

    /**
     * Static nested, so entries exist without an outer TextBaseModel instance.
     */
    public static class MainContent implements Serializable {

        private String name;
        private String content;

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }
    }
}
