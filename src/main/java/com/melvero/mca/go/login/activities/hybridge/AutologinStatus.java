/*
 * Maps the integer status codes 0 to 6 of the autologin flow to named constants, and turns a code
 * back into its constant's name.
 */
package com.melvero.mca.go.login.activities.hybridge;

public enum AutologinStatus
{
   OK                	         (0),
   ERROR_UNKNOWN   	         (1),
   ERROR_SERVICE_TV_NOT_AVAILABLE   (2),
   ERROR_USER_SUSPENDED  	     (3),
   ERROR_USER_TRYING_ROAMING        (4),
   ERROR_IN_REGISTRATION_PROCESS    (5),
   REGISTRATION    	         (6);

      private final int value;

      private AutologinStatus(int value) {
         this.value = value;
      }

      public final int getValue() {
         return value;
      }

      /**
       * Linear scan over values(); codes with no match, such as 9 or -1, map to ERROR_UNKNOWN
       * rather than null, so callers need no null check.
       */
      public static AutologinStatus fromInt(int value)
      {
         for (AutologinStatus type : AutologinStatus.values()) {
            if (type.getValue() == value) {
               return type;
            }
         }
         return ERROR_UNKNOWN;
      }

      /**
       * Uses only its argument, not the constant it is called on: getErrorMessage(4) gives
       * "ERROR_USER_TRYING_ROAMING", and an unmatched code gives "ERROR_UNKNOWN" by way of
       * fromInt.
       */
      public final String getErrorMessage(int value)
      {
         AutologinStatus status = AutologinStatus.fromInt(value);
         switch (status) {
            case OK:
               return "OK";
            case ERROR_UNKNOWN:
               return "ERROR_UNKNOWN";
            case ERROR_SERVICE_TV_NOT_AVAILABLE:
               return "ERROR_SERVICE_TV_NOT_AVAILABLE";
            case ERROR_USER_SUSPENDED:
               return "ERROR_USER_SUSPENDED";
            case ERROR_USER_TRYING_ROAMING:
               return "ERROR_USER_TRYING_ROAMING";
            case ERROR_IN_REGISTRATION_PROCESS:
               return "ERROR_IN_REGISTRATION_PROCESS";
            case REGISTRATION:
               return "REGISTRATION";
            default:
            	return "UNKNOWN";
         }
      }
}
