package j$.util.stream;

final class z3 implements Runnable {
    final Runnable a;
    final Runnable b;

    z3(Runnable first, Runnable second) {
        this.a = first;
        this.b = second;
    }

    // Runs both runnables; if the first fails, the second still runs and its failure is attached as suppressed
    @Override
    public final void run() {
        Runnable second = this.b;
        try {
            this.a.run();
        } catch (Throwable error) {
            try {
                second.run();
            } catch (Throwable suppressed) {
                try {
                    error.addSuppressed(suppressed);
                } catch (Throwable ignored) {
                }
            }
            throw error;
        }
        second.run();
    }
}
