/*
 * Counts fresh and skipped frames and prints the frame rate once per report interval. It derives a
 * sleep rate from the skip ratio and calls System.gc after many resets.
 */
import java.util.Date;

/**
 * Counting FPS...
 */
class kFrameCounter {
	private Date startTime;
	private int frames = 0;
	private int skips = 0;
	private int interval = 0;
	private boolean print = false;
	private int sleepRate = 1;
	private int gcCountdown;
	int gcrate;

	public kFrameCounter(int framesPerReport, boolean doPrint) {
		interval = framesPerReport;
		print = doPrint;
		gcCountdown = framesPerReport * 10;
	}

	public void count() {
		frames++;
		// Reports one frame early: with an interval of 100, the report and reset happen at frame
		// 99.
		if (frames % interval == interval - 1) {
			if (print)
				showFrameRate();
			reset();
		}
	}

	public void skip() {
		skips++;
	}

	public void reset() {
		frames = 0;
		skips = 0;
		startTime = new Date();

		if (gcCountdown < 0) {
			System.out.println("[WebVision] doing gc..");
			System.gc();
			gcCountdown = interval * 10;
		}
		else
			gcCountdown--;
	}

	public int getSleepRate() {
		return sleepRate;
	}

	public void showFrameRate() {
		Date d = new Date();
		long diff = d.getTime() - startTime.getTime();
		float time;
		float rate;

		time = (float)diff / 1000;
		rate = frames / time;
		System.out.println("Frame Rate: " + rate + "  Skip: " + skips);

		adjustSleepRate();
	}

	private void adjustSleepRate() {
		int rate;
		if (frames == 0) {
			rate = 1;
		}
		else {
			// Integer ratio capped at 10, so sleepRate ranges from 1 to 11; 250 skips over 99
			// frames give 2, hence 3.
			rate = skips / frames;
			if (rate > 10)
				rate = 10;
		}
		sleepRate = rate + 1;
		System.out.println(sleepRate);
	}
}
