/*
 * Declares an event logger that takes a category, action and label and reports the outcome as an
 * EventLogResult with an optional id name and number.
 */
package app.common;

public interface EventLogger {
    EventLogResult logEvent(String category, String action, String label);

     /**
      * Carries a success flag plus optional identifiers. The one-argument constructor leaves
      * idName and idNum null, which toString prints as null.
      */
     class EventLogResult {
        public static EventLogResult FAILURE = new EventLogResult(false);
        public static EventLogResult SUCCESS = new EventLogResult(true);

        boolean success;
        String idName;
        Integer idNum;

        public EventLogResult(boolean success) {
            this.success = success;
        }

        public EventLogResult(boolean success, String idName, Integer idNum) {
            this.success = success;
            this.idName = idName;
            this.idNum = idNum;
        }

        /**
         * Builds a failed result that keeps the name but has a null idNum.
         */
        public static EventLogResult failureWithName(String idName) {
            return new EventLogResult(false, idName, null);
        }

        public void setIdName(String idName) {
            this.idName = idName;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        @Override
        public String toString() {
            return "EventLogResult{" +
                    "success=" + success +
                    ", idName='" + idName + '\'' +
                    ", idNum=" + idNum +
                    '}';
        }
    }
}
