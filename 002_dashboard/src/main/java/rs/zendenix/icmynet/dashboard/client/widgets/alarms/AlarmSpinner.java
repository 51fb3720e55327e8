/*
 * Draws a small grey SVG arc with D3. During startAnimation the arc grows from empty to a full
 * circle over the given duration, while its start point turns once every 3 seconds, so it acts as
 * a spinning countdown. The constructor builds the SVG path once, and each startAnimation call
 * resets it to a constant arc before starting a new transition. A transparent overlay on top
 * carries the "refreshing alarms" tooltip.
 */
package rs.zendenix.icmynet.dashboard.client.widgets.alarms;

import com.github.gwtd3.api.D3;
import com.github.gwtd3.api.Interpolators;
import com.github.gwtd3.api.core.Selection;
import com.github.gwtd3.api.core.Value;
import com.github.gwtd3.api.ease.Easing;
import com.github.gwtd3.api.interpolators.CallableInterpolator;
import com.github.gwtd3.api.interpolators.Interpolator;
import com.github.gwtd3.api.svg.Arc;
import com.github.gwtd3.api.tweens.TweenFunction;
import com.google.gwt.core.client.Duration;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.SimplePanel;

import rs.zendenix.icmynet.dashboard.client.locale.DashboardMessages;

public class AlarmSpinner extends SimplePanel {
	private static final String FILL_COLOR = "#757575";
	private static final double TWO_PI = 2 * Math.PI;
		
	private Arc arc;
	private Selection	spinnerPath;

	public AlarmSpinner() {
		// With radius 12 the SVG is 24×24 px and the ring runs from radius 4 to radius 9.
		int radius = 12;
		this.arc = D3.svg().arc()
				.innerRadius(radius - 8)
				.outerRadius(radius - 3);
		int svgWidth = radius*2;
		int svgHeight = radius*2;

		this.spinnerPath = D3.select(this)
				.append("svg")
					.attr("width", svgWidth)
					.attr("height", svgHeight)
				.append("g")
					.attr("transform", "translate(" + svgWidth/2 + "," + svgHeight/2 + ")")
				.append("path")
					.attr("fill", FILL_COLOR);
		
		// The SVG is appended to the panel element by D3 directly, and the overlay is the panel's
		// single widget.
		SimplePanel overlayPanel = provideSpinnerOverlay();
		add(overlayPanel);
	}
	
	public void startAnimation(int durationInMiliseconds) {
		// Resetting the datum and "d" first makes every call start from the constant arc rather
		// than from the last frame.
		spinnerPath
				.datum(Arc.constantArc())
				.attr("d", arc)
				.transition()
				.ease(Easing.linear())
				.duration(durationInMiliseconds)
				.attrTween("d", new TweenFunction<String>() {
					@Override
					public Interpolator<String> apply(final Element context, final Value datum, final int index, Value value) {


						// This arc object is changed on every frame and then passed to the
						// generator.
						final Arc arcDatum = datum.as();


						// The rotation clock starts when the tween is created, at the start of the
						// transition.
						Duration startAngleRotationClock = new Duration();

						// The rotation is done by adjusting the starting angle of the pie chart,
						// so that one full rotation lasts startAngleRotationDuration milliseconds.
						double startAngleRotationDuration = 3000;


						return new CallableInterpolator<String>() {

							// Maps transition progress t from 0 to 1 onto a sweep of 0 to 2π
							// radians.
							Interpolator<Double> interpolator = Interpolators.interpolateNumber(0, TWO_PI);
							
							@Override
							public String interpolate(double t) {
								double interpolated = interpolator.interpolate(t);
								
								// For example, at 4500 ms elapsed: 4500 % 3000 = 1500, 1500 / 3000
								// = 0.5, and 0.5 × 2π = π, so the start angle is π.
								double newStartAngle = 
										((double) startAngleRotationClock.elapsedMillis() 
												% startAngleRotationDuration
												/
												startAngleRotationDuration)
												* TWO_PI;
								arcDatum.startAngle(newStartAngle);
								// The end angle is the start angle plus the sweep, so the arc's
								// length depends only on t and not on the rotation.
								arcDatum.endAngle(interpolated + newStartAngle);

								return arc.generate(arcDatum);
							}
						};        
					}
				});
	}

	/**
	 * Creates a transparent SimplePanel that covers the whole alarm panel
	 * and carries a title, used as overlay tooltip text.
	 */
	private SimplePanel provideSpinnerOverlay() {
		// Absolute position with all four edges at 0 stretches the overlay over its nearest
		// positioned ancestor.
		final SimplePanel overlayPanel = new SimplePanel();
		Style overlayStyle = overlayPanel.getElement().getStyle();
		overlayStyle.setPosition(Style.Position.ABSOLUTE);
		overlayStyle.setProperty("left", "0");
		overlayStyle.setProperty("right", "0");
		overlayStyle.setProperty("top", "0");
		overlayStyle.setProperty("bottom", "0");

		overlayPanel.setTitle(DashboardMessages.instance.mainPanelRefreshingAlarms());
		return overlayPanel;
	}
}
