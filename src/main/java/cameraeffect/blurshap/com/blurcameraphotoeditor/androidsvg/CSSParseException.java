/*
 * Checked exception for CSS parsing failures, carrying a message and optionally the exception that
 * caused it.
 */
package cameraeffect.blurshap.com.blurcameraphotoeditor.androidsvg;

public class CSSParseException extends Exception
{
   /**
    * The constructors are package-private, so only classes in this package can create it.
    */
   CSSParseException(String message)
   {
      super(message);
   }
   
   CSSParseException(String message, Exception cause)
   {
      super(message, cause);
   }
}
