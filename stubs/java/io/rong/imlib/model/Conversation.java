// Stand-in for the IM kit (io.rong.*), which can't be had here.
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        PRIVATE("private"), GROUP("group"), CUSTOMER_SERVICE("customer_service");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
