// Stand-in for the Adobe mobile SDK 1.x (not served): the parameters and order sent with a Target request.
package com.adobe.marketing.mobile;

import java.util.Map;

public class TargetParameters {

    /**
     * Only stored: this stub's Target never reads them, whereas the real SDK sends them to Target.
     */
    final Map<String, String> parameters;
    final TargetOrder order;

    private TargetParameters(Map<String, String> parameters, TargetOrder order) {
        this.parameters = parameters;
        this.order = order;
    }

    public static class Builder {

        private Map<String, String> parameters;
        private TargetOrder order;

        public Builder() {
        }

        public Builder(Map<String, String> parameters) {
            this.parameters = parameters;
        }

        public Builder parameters(Map<String, String> parameters) {
            this.parameters = parameters;
            return this;
        }

        public Builder order(TargetOrder order) {
            this.order = order;
            return this;
        }

        public TargetParameters build() {
            return new TargetParameters(parameters, order);
        }
    }
}
