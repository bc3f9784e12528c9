/*
 * Requests garbage collection every two seconds in an endless loop until interrupted.
 */
package Belvono;

final class GcThread extends Thread {

    public final void run() {
        try {
            while (true) {
                Runtime.getRuntime().gc();
                sleep(2000L);
            }

        } catch (InterruptedException e) {
        }
    }
}
