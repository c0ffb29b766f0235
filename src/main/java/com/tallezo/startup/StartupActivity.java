/*
 * Static helpers on a plain Activity. DoSmth queues five long toasts with a fixed text, built by
 * concatenating one-character strings returned from small helper methods. Each helper call
 * increments callCount. ll defers loading the native il2cpp library to the calling thread's
 * message queue.
 */
package com.tallezo.startup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public final class StartupActivity extends Activity 
{
    /**
     * Starts at 175 and grows by one for each charUpperM call.
     */
    private static int upperMCount = 175;
    /**
     * Grows by one for each character helper call: each toast text takes 38 calls, so one
     * showMessages run adds 190.
     */
    private static int callCount = 0;

    /**
     * The context is not touched; the only effect is upperMCount increasing by one, and the
     * character returned by charUpperM is discarded.
     */
    private static void countUpperM(Context context) {
        charUpperM();
    }

    private static String charUpperM() {
        upperMCount++;
        return Character.toString('M');
    }

    public static void DoSmth(Context context)
    {
        try {
            // showMessages always queues exactly five toasts.
            showMessages(context, 3);
        }
        catch (Exception exc) {
            // Toast.makeText needs a thread with a Looper; called from another thread it throws,
            // and the stack trace is printed here.
            exc.printStackTrace();
        }
    }

    public static void ll()
    {
        // new Handler() binds to the calling thread's Looper, so ll must run on a thread that has
        // one, such as the main thread. A delay of 0 still waits until the current message has
        // finished before loading.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
                // If the library cannot be found this throws UnsatisfiedLinkError inside the
                // posted task, where nothing catches it.
                System.loadLibrary("il2cpp");
            }
        }, 0L);
    }

    private static void showMessages(Context context, int times)
    {
        // Java evaluates the concatenation left to right, so the order of the calls fixes the
        // order of the characters. The system shows queued toasts one after another, each for
        // LENGTH_LONG.
        Toast.makeText(context, letterUpperM() + letterO() + letterD() + space() + letterUpperB() + letterY() + space() + letterUpperJ() + letterA() + letterC() + letterK() + letterUpperT() + letterUpperA() + letterUpperR() + space() + symbolAt() + letterW() + letterW() + letterW() + dot() + letterT() + letterI() + letterN() + letterC() + letterA() + letterN() + letterN() + letterE() + letterR() + letterS() + dot() + letterE() + letterX() + letterA() + letterM() + letterP() + letterL() + letterE(), Toast.LENGTH_LONG).show();
        Toast.makeText(context, letterUpperM() + letterO() + letterD() + space() + letterUpperB() + letterY() + space() + letterUpperJ() + letterA() + letterC() + letterK() + letterUpperT() + letterUpperA() + letterUpperR() + space() + symbolAt() + letterW() + letterW() + letterW() + dot() + letterT() + letterI() + letterN() + letterC() + letterA() + letterN() + letterN() + letterE() + letterR() + letterS() + dot() + letterE() + letterX() + letterA() + letterM() + letterP() + letterL() + letterE(), Toast.LENGTH_LONG).show();
        Toast.makeText(context, letterUpperM() + letterO() + letterD() + space() + letterUpperB() + letterY() + space() + letterUpperJ() + letterA() + letterC() + letterK() + letterUpperT() + letterUpperA() + letterUpperR() + space() + symbolAt() + letterW() + letterW() + letterW() + dot() + letterT() + letterI() + letterN() + letterC() + letterA() + letterN() + letterN() + letterE() + letterR() + letterS() + dot() + letterE() + letterX() + letterA() + letterM() + letterP() + letterL() + letterE(), Toast.LENGTH_LONG).show();
        Toast.makeText(context, letterUpperM() + letterO() + letterD() + space() + letterUpperB() + letterY() + space() + letterUpperJ() + letterA() + letterC() + letterK() + letterUpperT() + letterUpperA() + letterUpperR() + space() + symbolAt() + letterW() + letterW() + letterW() + dot() + letterT() + letterI() + letterN() + letterC() + letterA() + letterN() + letterN() + letterE() + letterR() + letterS() + dot() + letterE() + letterX() + letterA() + letterM() + letterP() + letterL() + letterE(), Toast.LENGTH_LONG).show();
        Toast.makeText(context, letterUpperM() + letterO() + letterD() + space() + letterUpperB() + letterY() + space() + letterUpperJ() + letterA() + letterC() + letterK() + letterUpperT() + letterUpperA() + letterUpperR() + space() + symbolAt() + letterW() + letterW() + letterW() + dot() + letterT() + letterI() + letterN() + letterC() + letterA() + letterN() + letterN() + letterE() + letterR() + letterS() + dot() + letterE() + letterX() + letterA() + letterM() + letterP() + letterL() + letterE(), Toast.LENGTH_LONG).show();
    }

    /**
     * Every character helper returns a one-character string and adds one to callCount, so the
     * count tracks how many characters have been produced.
     */
    private static String letterM() {
        callCount++;
        return "m";
    }

    private static String letterUpperJ() {
        callCount++;
        return "J";
    }

    private static String letterUpperB() {
        callCount++;
        return "B";
    }

    private static String letterUpperM() {
        callCount++;
        return "M";
    }

    private static String letterA() {
        callCount++;
        return "a";
    }

    private static String letterW() {
        callCount++;
        return "w";
    }

    private static String letterK() {
        callCount++;
        return "k";
    }

    private static String letterE() {
        callCount++;
        return "e";
    }

    private static String letterR() {
        callCount++;
        return "r";
    }

    private static String letterD() {
        callCount++;
        return "d";
    }

    private static String letterUpperA() {
        callCount++;
        return "A";
    }

    private static String letterUpperR() {
        callCount++;
        return "R";
    }

    private static String letterT() {
        callCount++;
        return "t";
    }

    private static String letterS() {
        callCount++;
        return "s";
    }

    private static String letterN() {
        callCount++;
        return "n";
    }

    private static String letterI() {
        callCount++;
        return "i";
    }

    /**
     * Separates the words of the toast text.
     */
    private static String space() {
        callCount++;
        return " ";
    }

    private static String letterO() {
        callCount++;
        return "o";
    }

    private static String letterC() {
        callCount++;
        return "c";
    }

    private static String letterP() {
        callCount++;
        return "p";
    }

    private static String letterX() {
        callCount++;
        return "x";
    }

    private static String letterY() {
        callCount++;
        return "y";
    }

    private static String symbolAt() {
        callCount++;
        return "@";
    }

    private static String letterUpperT() {
        callCount++;
        return "T";
    }

    private static String letterL() {
        callCount++;
        return "l";
    }

    /**
     * Used twice in each toast text, so each text adds two calls to callCount from here.
     */
    private static String dot() {
        callCount++;
        return ".";
    }
}
