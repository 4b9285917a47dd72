/*
 * Applet entry point that builds an NY by NX grid of camera panels from its page parameters. init
 * reads the parameters, sets the grid layout, loads the shared name list, then creates, sizes and
 * starts one kCamera per cell. stop halts every camera thread.
 */
import java.applet.Applet;
import java.awt.GridLayout;

/**
 * Main Applet to make cams UI
 */
public class mainframe extends Applet {
	int c_nCamX;
	int c_nCamY;
	int c_CamWidth;
	int c_CamHeight;
	int c_SleepRate;
	/* Parameter list */
	char C_PAR_DELIM;
	/* Globals */
	private kCamera cameras[];
	public int nx;
	public int ny;
	/* Resource */
	private String cameraId;
	private String debug = null;

	private String cams = null;
	private String server = null;
	private kcCamName camNames;
	private int totalWidth = 0;
	private int totalHeight = 0;
	private int sleepRate;

	public void init() {
		int startPos = 0;
		int endPos = 0;

		try {
			readParameters();
			setGrid();
			printBanner();
			cameras = new kCamera[nx * ny];
			camNames = new kcCamName(server);
			for (int i = 0; i < cameras.length; i++) {
				if ( cams != null ) {
					// CAMS is a comma-separated list read in order. After the last entry, startPos
					// returns to 0, so "1,2" over three cells yields 1, 2, 1. Without CAMS, every
					// cell uses the ID parameter.
					endPos = cams.indexOf(',', startPos);
					if ( endPos != -1 )
						cameraId = cams.substring(startPos, endPos);
					else
						cameraId = cams.substring(startPos);
					startPos = endPos + 1;
					System.out.println(cameraId);
				}
				cameras[i] = new kCamera(this, cameraId, server, camNames, sleepRate, debug);
				add(cameras[i]);
				// X and Y are split evenly across the grid, e.g. 640 by 480 on a 2 by 2 grid gives
				// 320 by 240 per cell; otherwise each cell is 320 by 240.
				if ( totalWidth != 0 && totalHeight != 0 )
					cameras[i].resize(totalWidth/nx, totalHeight/ny);
				else
					cameras[i].resize(320, 240);
				cameras[i].init();
			}
		}
		catch (Exception e) {
			// A bad numeric parameter or a failed construction ends setup here, leaving only the
			// cameras built so far.
			e.printStackTrace();
		}
	}

	/* 当离开applet所在页面时 */
	public void stop() {
		// Stops at the first empty slot, which exists only when init ended early.
		for (int i = 0; cameras != null && i < cameras.length && cameras[i] != null; i++) {
			// a camera that lost its server connection has already cleared its thread
			if (cameras[i].thread != null)
				cameras[i].thread.stop();
			cameras[i].thread = null;
		}
		System.out.println("[WebVision] Thread stops.");
		System.gc();
	}

	/* Grid Layout used */
	private void setGrid() throws Exception {
		setLayout(new GridLayout(ny, nx, 0, 0));
	}

	/* Read my resources */
	private void readParameters() {
		cameraId = getParameter("ID");
		System.out.println(cameraId);
		String param = getParameter("DEBUG");
		if (param != null) {
			// Passed to each kCamera as its option string, where 'F' turns on status display and
			// 'L' turns on live mode.
			debug = param;
		}
		String paramNX = getParameter("NX");
		if (paramNX != null) {
			nx = Integer.parseInt(paramNX);
		}
		else {
			nx = 1;
		}
		String paramNY = getParameter("NY");
		if (paramNY != null) {
			ny = Integer.parseInt(paramNY);
		}
		else {
			ny = 1;
		}
		String paramCams = getParameter("CAMS");
		if (paramCams != null)
			cams = paramCams;
		param = getParameter("SERVER");
		if (param != null)
			server = param;
		param = getParameter("X");
		if (param != null) {
			totalWidth = Integer.parseInt(param);
		}
		param = getParameter("Y");
		if (param != null) {
			totalHeight = Integer.parseInt(param);
		}
		param = getParameter("SP");
		if (param != null) {
			sleepRate = Integer.parseInt(param);
		}
		else
			sleepRate = 6;
	}

	/* Simple information */
	private void printBanner() {
		System.out.println("[Web Remote] v1.07 02/14/2003");
	}
}
