import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

// Progress form of the cutters, the tag editor and the joiner:
public class f extends Form {
	private Gauge gauge;

	public f(int max) {
		super("Progress");
		// A max of 0 or less becomes 1, keeping the gauge determinate.
		gauge = new Gauge(null, false, max > 0 ? max : 1, 0);
		append(gauge);
	}

	public void setValue(int value) {
		gauge.setValue(Math.min(value, gauge.getMaxValue()));
	}
}
