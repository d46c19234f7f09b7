class TCSynchronizedOutput {
	// Synchronized so concurrent output lines don't interleave.
    public static synchronized void display(String s) {
        // Only output that goes through display is serialized; direct System.out calls can still
        // interleave.
        System.out.println(s);
    }
    
}
