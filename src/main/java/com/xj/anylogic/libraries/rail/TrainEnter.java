/*
 * Brings trains into a rail yard as a flowchart block. Trains arriving at the in port pass through
 * an internal Delay, processBlock, and create() maps both in and out onto its ports.
 * placeTrainInYard walks the coupling chain from a train's first car and adds each car to the yard
 * track chosen by locationType, moving an offset along by each car length; forwardExit hands a
 * leaving train to the overridable onExit hook. The parameters locationType and orientation are
 * plain fields, written by setters that call onChange, by setParameter, or by
 * setParametersToDefaultValues. The remaining members build the icon and editor presentation, with
 * the entered and left counts read from processBlock's ports.
 */
package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.markup.PositionOnTrack;
import com.xj.anylogic.engine.markup.RailwayTrack;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeOval;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import com.xj.anylogic.engine.presentation.ShapeRoundedRectangle;
import com.xj.anylogic.engine.presentation.ShapeText;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.TextAlignment;
import com.xj.anylogic.engine.presentation.UtilitiesColor;
import com.xj.anylogic.libraries.processmodeling.Delay;
import com.xj.anylogic.libraries.processmodeling.InPort;
import com.xj.anylogic.libraries.processmodeling.ResourceCompatibleBlock;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.LinkedList;
import java.util.List;

public class TrainEnter<T extends Agent>
	extends RailBlock_xjal
	implements ResourceCompatibleBlock {

	/**
	 * Returns the offset (in meters) at which the train is placed on the track.
	 */
	public double offset(double length) {
		// The default puts the start point 10 m less than the given length. A length under 10 m
		// gives a negative offset, and nothing here clamps it.
		return length - 10.0;
	}

	/**
	 * Called when a train exits the block.
	 * <p>
	 * @param train is the train being released
	 */
	public void onExit(T train) {}
	
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	// ADVANCED JAVA PROPERTIES
	////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 *  Indicates whether the location of the new train is defined in terms of the track
	 *  or the position (coordinates) on the track.
	 */
	public static final RailConstants.LocationType LOCATION_TRACK_OFFSET = RailConstants.LocationType.TRACK_OFFSET;
	/**
	 * Aliases of the enum values, so model code can name them through this class; the editor also
	 * lists them as variables.
	 */
	public static final RailConstants.LocationType LOCATION_POSITION_ON_TRACK = RailConstants.LocationType.POSITION_ON_TRACK;

	/** 
	 * See the type {@link RailConstants.LocationType} 
	 */
	public RailConstants.LocationType locationType;

	/**
	 * Read by setParametersToDefaultValues when the parameters are reset.
	 */
	@AnyLogicInternalCodegenAPI
	public RailConstants.LocationType _locationType_DefaultValue_xjal() {
		return LOCATION_TRACK_OFFSET;
	}
    
	public void set_locationType(RailConstants.LocationType value) {
		// Reference comparison is enough for enum constants. An unchanged value returns early, so
		// onChange fires only on a real change.
		if (value == locationType) {
			return;
		}
		locationType = value;
		this.onChange();
	}

	private void onLocationTypeChanged() {
	}

	@AnyLogicInternalCodegenAPI
	private static void resetLocationType() {
	}

	/** 
	 * Returns the position on the track, where the new train should be placed. 
	 */
	public PositionOnTrack positionOnTrack() {
		// Returns null unless overridden. In POSITION_ON_TRACK mode placeTrainInYard calls
		// getTrack() and getOffset() on the result without a null check, so a non-null position is
		// a precondition there.
		return null;
	}
    
	/** 
	 * The track, where the new train should be placed. 
	 */
	public RailwayTrack track() {
		// Returns null unless overridden. In TRACK_OFFSET mode a null track leads to the "You must
		// specify the track" error in placeTrainInYard.
		return null;
	}


	/** 
	 * Orientation of the train when it is placed on the track.
	 */
	public boolean orientation;

	@AnyLogicInternalCodegenAPI
	public boolean _orientation_DefaultValue_xjal() {
		// The default is true. In placeTrainInYard this makes car positions step towards smaller
		// offsets along the track.
		return true;
	}
    
	public void set_orientation(boolean value) {
		// Same early-return rule as set_locationType: onChange fires only on a real change.
		if (value == orientation) {
			return;
		}
		orientation = value;
		this.onChange();
	}

	private void onOrientationChanged() {
	}

	@AnyLogicInternalCodegenAPI
	private static void resetOrientation() {
	}
    
	////////////////////////////////////////////////////////////////////////////////////////////////////
	// SUPPORT CODE FOR DIAGRAM TOOL
	////////////////////////////////////////////////////////////////////////////////////////////////////
    
	@Override
	public void setParametersToDefaultValues() {
		// The superclass defaults are applied first, then this block's two fields are overwritten
		// with their own defaults.
		super.setParametersToDefaultValues();
		locationType = _locationType_DefaultValue_xjal();
		orientation = _orientation_DefaultValue_xjal();
	}
	
	/**
	 * With callSetter the setters run, so onChange fires; without it the field is written directly
	 * and no notification happens. A null value for orientation fails when unboxed.
	 */
	@Override
	public boolean setParameter(String name, Object value, boolean callSetter) {
		if ("locationType".equals(name)) {
			if (callSetter) {
				set_locationType((RailConstants.LocationType) value);
			} else {
				locationType = (RailConstants.LocationType) value;
			}
			return true;
		}
		if ("orientation".equals(name)) {
			if (callSetter) {
				set_orientation((Boolean) value);
			} else {
				orientation = (Boolean) value;
			}
			return true;
		}
		// Names this block does not own go to the superclass, which decides the return value.
		return super.setParameter(name, value, callSetter);
	}
	
	@Override
	public AgentList<? extends TrainEnter> getPopulation() {
		// The cast only narrows the static type of the superclass result.
		return (AgentList<? extends TrainEnter>) super.getPopulation();
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	// BASE BLOCK STRUCTURE
	////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public String getNameOf(Agent obj) {
		// processBlock is compared by reference, since it is the only embedded agent this block
		// names itself.
		if (obj == processBlock) {
			return "processBlock";
		}
		return super.getNameOf(obj);
	}
	
	@Override
	public String getNameOf(AgentList<?> obj) {
		return super.getNameOf(obj);
	}
	
	private Delay<T> createProcessBlock() {
		// Builds the same kind of delay, with the same arguments, that
		// instantiateBaseStructure_xjal assigns to processBlock.
		return new TrainEnterDelay(this, getEngine(), this, null);
	}
	
	private static void configureDelay(Delay<?> d) {
		// Each field is reset to the delay's own default, except maximumCapacity, which is forced
		// to true. create() calls this before createDelay.
		d.type = d._type_DefaultValue_xjal();
		d.capacity = d._capacity_DefaultValue_xjal();
		d.maximumCapacity = true;
		d.entityLocation = d._entityLocation_DefaultValue_xjal();
		d.pushProtocol = d._pushProtocol_DefaultValue_xjal();
		d.restoreEntityLocationOnExit = d._restoreEntityLocationOnExit_DefaultValue_xjal();
		d.forceStatisticsCollection = d._forceStatisticsCollection_DefaultValue_xjal();
	}

	private static void createDelay(Delay<?> d) {
		d.create();
	}

	/**
	 * Returns a delay time of zero.
	 */
	static double delayTime() {
		return 0.0;
	}


	public InPort getInPort(Port<?, ?> p) {
		// A port counts as belonging to this block if it is the block's out port or processBlock
		// recognises it. Either way the answer is processBlock's in-port for its own out port; any
		// other port gives null.
		if (p == out || processBlock.getInPort(p) != null) {
			return processBlock.getInPort((Port) processBlock.out);
		}
		return null;
	}

	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	// PROCESS FLOW ONTO RAIL
	////////////////////////////////////////////////////////////////////////////////////////////////////
	
	void placeTrainInYard(T train) {
        // Walks the train from its first car and adds every car to the yard track, each at its own
        // location and facing. locationType picks where the walk starts: TRACK_OFFSET uses track()
        // and offset() of the node length, and POSITION_ON_TRACK uses a position converted from
        // pixels. A null locationType throws when the switch unboxes it. Problems are reported
        // through error() with a message.
        TrainExtension trainExt;
        RailCarExtension carExt;
        RailwayTrack track = null;
		double offset = 0.0; // in meters
		RailRouteNode node = null;
		switch (locationType) {
		case TRACK_OFFSET: {
                track = this.track();
                if (track == null) {
                    this.error("You must specify the track where the new train should be placed");
                }
                // The settings map the track to the route node of this yard. A null node means the
                // track is not part of the yard.
                node = this.getSettings().getTrackShapes(track);
                if (node == null) {
                    this.error(
                            "There is no such track in the rail yard: " + track.getName());
                }
                // The start offset is derived from the track length through offset(); with the
                // default, a track of 250 m gives 240.
                offset = this.offset(node.getLength());
                break;
			}
		case POSITION_ON_TRACK: {
				PositionOnTrack pos = this.positionOnTrack();
				track = pos.getTrack();
				if (track == null) {
					this.error("You must specify the track where the new train should be placed");
				}
				node = this.getSettings().getTrackShapes(track);
				if (node == null) {
					this.error(
							"There is no such track in the rail yard: " + track.getName());
				}
				// The position's offset is in pixels, so the track's rail yard converts it to
				// meters before it joins the meter-based car arithmetic.
				offset = track.getRailYard().pixelsToMeters(pos.getOffset());
			}
			// This break follows the case block's closing brace, so POSITION_ON_TRACK does not
			// fall out of the switch into the code below.
			break;
		}
		trainExt = TrainExtensions.getTrainExtension(train);
		// A train that already has settings is already in a yard and may not be placed a second
		// time.
		if (trainExt.getSettings() != null) {
            this.error("The train is already in a rail yard");
        }
		// An empty train has no first car, and getFirst below needs one.
		if (trainExt.isEmpty()) {
            this.error("The train is empty");
        }

		Agent car = trainExt.getFirst();
		carExt = CarExtensions.getExtension(car);
		boolean forward = false;
		// A one-car train has no coupling to derive its direction from, so the train extension
		// supplies it. Otherwise the first car is taken as forward when nothing is coupled at its
		// getCoupledCar(true) end.
		if (trainExt.size() == 1) {
			forward = trainExt.isOrientedAsOnlyCar();
		} else {
			forward = (carExt.getCoupledCar(true) == null);
		}

		int count = 0;
		// The loop ends only when the current car has no coupled car at its far end, that is the
		// getCoupledCar(!forward) side.
		while (true) {
			double carLength = carExt.getCarLength();
			// A car not facing forward is placed one car length further along.
			boolean orientation = this.orientation == forward;
			double loc = 0.0;
			if (forward) {
				loc = offset;
			} else {
				// Worked example with offset 240 and a 20 m car. If orientation is true, a forward
				// car goes at 240 and a backward one at 220. If orientation is false, a backward
				// car goes at 260 instead.
				loc = (offset + (this.orientation ? -carLength : carLength));
			}
			// Cars are added in walk order, each on the node's track at its computed location and
			// facing.
			this.getSettings().addCar(car, node.getTrack(), loc, orientation);
			// The offset moves one full car length for every car, whatever that car's facing: down
			// when orientation is true, up when it is false. In the example above the next car
			// starts from 220, or from 260 when orientation is false.
			offset += (this.orientation ? -carLength : carLength);
			++count;
			Agent nextCar;
			// Stepping to the car coupled at the end opposite the current car's forward flag
			// continues along the chain, away from the car just placed.
			if ((nextCar = carExt.getCoupledCar(!forward)) == null) {
				break;
			}
			// The next car's direction depends on which of its ends is coupled to the current car.
			forward = (CarExtensions.getCoupledCar(nextCar, true) == car);
			car = nextCar;
			carExt = CarExtensions.getExtension(car);
		}
		// Every car of the train must have been reached through the couplings.
		if (count != trainExt.size()) {
            // A count that differs from the train size means the chain walk ended before visiting
            // every car listed in the train.
            this.error("INTERNAL ERROR: the cars in the train are not coupled");
        }
	}

	void forwardExit(T train) {
		// A pass-through that lets a subclass or the model react in onExit.
		onExit(train);
	}

	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	// STATISTICS
	////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Number of trains entered
	 */
	public long count() {
		// Trains that have left processBlock's out port are the block's entered count.
		return processBlock.out.count();
	}

	@Override
	public String toString() {
		// The summary shows the full name and the same count as count().
		String s = this.getFullName() + ": TrainEnter\n";
		s += "Trains entered: " + count() + "\n";
		return s;
	}


	////////////////////////////////////////////////////////////////////////////////////////////////////
	// SUPPORT CODE FOR ON-CANVAS INITIALIZATION
	////////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	@AnyLogicInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}

	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	// PRESENTATION
	////////////////////////////////////////////////////////////////////////////////////////////////////
	
	@AnyLogicInternalCodegenAPI
	private static final int flowchartHeaderId = 2;
	@AnyLogicInternalCodegenAPI
	private static final int flowchartBoxId = 3;
	@AnyLogicInternalCodegenAPI
	private static final int flowchartTextId = 4;
	@AnyLogicInternalCodegenAPI
	private static final int flowchartGroupId = 5;
	/**
	 * The ids from textOutCountId to line10Id name shapes with no stored object. Their geometry,
	 * colours and texts come from the getShape* switches below, and create() lists these ids in
	 * the icon group.
	 */
	private static final int textOutCountId = 6;
	private static final int clickAreaId = 7;
	private static final int textInCountId = 8;
	private static final int line3Id = 9;
	private static final int poly1Id = 10;
	@AnyLogicInternalCodegenAPI
	private static final int portArrowId = 11;
	@AnyLogicInternalCodegenAPI
	private static final int inIndicatorId = 12;
	private static final int line11Id = 13;
	private static final int line12Id = 14;
	private static final int line13Id = 15;
	private static final int line14Id = 16;
	private static final int line15Id = 17;
	private static final int line16Id = 18;
	private static final int line9Id = 19;
	private static final int line10Id = 20;
	@AnyLogicInternalCodegenAPI
	private static final int parametersLabelId = 21;
	@AnyLogicInternalCodegenAPI
	private static final int functionsLabelId = 22;
	@AnyLogicInternalCodegenAPI
	private static final int variablesLabelId = 23;
	@AnyLogicInternalCodegenAPI
	private static final int errorPortId = 24;
	
	@AnyLogicInternalCodegenAPI
	private static final int spareShapeId = 25;
	
	@AnyLogicInternalCodegenAPI
	private static Font titleFont = new Font("SansSerif", Font.BOLD, 14);
	@AnyLogicInternalCodegenAPI
	private static Font outCountFont = new Font("SansSerif", Font.PLAIN, 8);
	@AnyLogicInternalCodegenAPI
	private static Font inCountFont = outCountFont;
	@AnyLogicInternalCodegenAPI
	private static Font sectionFont = new Font("SansSerif", Font.BOLD, 16);
	@AnyLogicInternalCodegenAPI
	private static Font functionsFont = sectionFont;
	@AnyLogicInternalCodegenAPI
	private static Font variablesFont = sectionFont;
	/**
	 * The true flag makes Color read its alpha from the top byte of the int, instead of forcing
	 * the colour opaque.
	 */
	private static Color backgroundFill = new Color(0x6dffd700, true);
	
	@AnyLogicInternalCodegenAPI
	private static double[] polyDy = defaultPolyDy();
	
	@AnyLogicInternalCodegenAPI
	private static double[] polyDx = defaultPolyDx();
	
	private ShapeRoundedRectangle flowchartHeader;
	private ShapeRoundedRectangle flowchartBox;
	private ShapeText flowchartTitle;
	private ShapeGroup flowchartGroup;
	private ShapePolyLine portArrow;
	private ShapeRectangle inIndicator;
	private ShapeText parametersLabel;
	private ShapeText functionsLabel;
	private ShapeText variablesLabel;
	private ShapeOval errorIndicator;
	
	@AnyLogicInternalCodegenAPI
	private static double[] defaultPolyDx() {
		// Together with defaultPolyDy this gives the three points (0,0), (0,8) and (5,4), a small
		// triangle for poly1 that matches its point count of 3.
		return new double[] {
			0.0,
			0.0,
			5.0 };
	}
	
	@AnyLogicInternalCodegenAPI
	private static double[] defaultPolyDy() {
		return new double[] {
			0.0,
			8.0,
			4.0 };
	}
	
	@AnyLogicInternalCodegenAPI
	private static double[] arrowDx() {
		// With arrowDy the four points are (0,0), (-4,0), (-4,14) and (0,14), the bracket that
		// portArrow draws.
		return new double[] {
			0.0,
			-4.0,
			-4.0,
			0.0 };
	}
	
	@AnyLogicInternalCodegenAPI
	private static double[] arrowDy() {
		return new double[] {
			0.0,
			0.0,
			14.0,
			14.0 };
	}
	
	@AnyLogicInternalCodegenAPI
	private static double[] arrowZeroDy() {
		// Four zero values passed as portArrow's third coordinate array, one per point.
		return new double[] {
			0.0,
			0.0,
			0.0,
			0.0 };
	}

	
	@AnyLogicInternalCodegenAPI
	@Override
	public boolean onShapeClick(int shapeId, int level, double x, double y) {
		switch (shapeId) {
		// Clicks on the click-sensitive area are consumed here. Every other id is handled by the
		// superclass.
		case clickAreaId:
			return true;
		default:
			return super.onShapeClick(shapeId, level, x, y);
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public String getNameOfShape(int shapeId) {
		switch (shapeId) {
			// These names apply only to the id-based icon shapes. Stored shapes are named by
			// getNameOfShape_xjal.
			case textOutCountId: 
				return "textOutCount";
			case clickAreaId: 
				return "clickSensitiveArea";
			case textInCountId: 
				return "textInCount";
			case line3Id: 
				return "line3";
			case poly1Id: 
				return "poly1";
			case line11Id: 
				return "line11";
			case line12Id: 
				return "line12";
			case line13Id: 
				return "line13";
			case line14Id: 
				return "line14";
			case line15Id: 
				return "line15";
			case line16Id: 
				return "line16";
			case line9Id: 
				return "line9";
			case line10Id: 
				return "line10";
			default:
				return super.getNameOfShape(shapeId);
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public ShapeType getShapeType(int shapeId) {
		switch (shapeId) {
			case textOutCountId: 
				return SHAPE_TEXT;
			case clickAreaId: 
				return SHAPE_ROUNDED_RECTANGLE;
			case textInCountId: 
				return SHAPE_TEXT;
			case line3Id: 
				return SHAPE_LINE;
			case poly1Id: 
				return SHAPE_POLYLINE;
			case line11Id: 
				return SHAPE_LINE;
			case line12Id: 
				return SHAPE_LINE;
			case line13Id: 
				return SHAPE_LINE;
			case line14Id: 
				return SHAPE_LINE;
			case line15Id: 
				return SHAPE_LINE;
			case line16Id: 
				return SHAPE_LINE;
			case line9Id: 
				return SHAPE_LINE;
			case line10Id: 
				return SHAPE_LINE;
			default:
				return super.getShapeType(shapeId);
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeX(int shapeId, int shapeIndex) {
		switch (shapeId) {
			case textOutCountId: 
				// The icon coordinates put these shapes in a small area with x from 204 to 234 and
				// y from -260 to -244, around the port positions used in drawPorts.
				return 230.0;
			case clickAreaId: 
				return 205.0;
			case textInCountId: 
				return 210.0;
			case line3Id: 
				return 204.0;
			case poly1Id: 
				return 209.0;
			case line11Id: 
				return 219.0;
			case line12Id: 
				return 222.0;
			case line13Id: 
				return 225.0;
			case line14Id: 
				return 228.0;
			case line15Id: 
				return 231.0;
			case line16Id: 
				return 234.0;
			case line9Id: 
				return 218.0;
			case line10Id: 
				return 218.0;
			default:
				return super.getShapeX(shapeId, shapeIndex);
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeY(int shapeId, int shapeIndex) {
		switch (shapeId) {
			case textOutCountId: 
				return -244.0;
			case clickAreaId: 
				return -260.0;
			case textInCountId: 
				return -244.0;
			case line3Id: 
				return -250.0;
			case poly1Id: 
				return -254.0;
			case line11Id: 
				return -253.0;
			case line12Id: 
				return -253.0;
			case line13Id: 
				return -253.0;
			case line14Id: 
				return -253.0;
			case line15Id: 
				return -253.0;
			case line16Id: 
				return -253.0;
			case line9Id: 
				return -252.0;
			case line10Id: 
				return -248.0;
			default:
				return super.getShapeY(shapeId, shapeIndex);
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public Color getShapeLineColor(int shapeId, int shapeIndex) {
		switch (shapeId) {
			case clickAreaId: 
				// The click area is outlined in red only while the block is highlighted. A null
				// colour draws no outline.
				return (highlighted ? UtilitiesColor.red : null);
			case line3Id: 
				return UtilitiesColor.black;
			case poly1Id: 
				// poly1 has no outline and is drawn by its black fill alone.
				return null;
			case line11Id: 
				return UtilitiesColor.maroon;
			case line12Id: 
				return UtilitiesColor.maroon;
			case line13Id: 
				return UtilitiesColor.maroon;
			case line14Id: 
				return UtilitiesColor.maroon;
			case line15Id: 
				return UtilitiesColor.maroon;
			case line16Id: 
				return UtilitiesColor.maroon;
			case line9Id: 
				return UtilitiesColor.maroon;
			case line10Id: 
				return UtilitiesColor.maroon;
			default:
				return super.getShapeLineColor(shapeId, shapeIndex);
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public Color getShapeFillColor(int shapeId, int shapeIndex) {
		switch (shapeId) {
			case textOutCountId: 
				return UtilitiesColor.royalBlue;
			case textInCountId: 
				return UtilitiesColor.royalBlue;
			case poly1Id: 
				return UtilitiesColor.black;
			default:
				return super.getShapeFillColor(shapeId, shapeIndex);
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public LineStyle getShapeLineStyle(int shapeId, int shapeIndex) {
		switch (shapeId) {
			case clickAreaId: 
				return LINE_STYLE_SOLID;
			case line3Id: 
				return LINE_STYLE_SOLID;
			case poly1Id: 
				return LINE_STYLE_SOLID;
			case line11Id: 
				return LINE_STYLE_SOLID;
			case line12Id: 
				return LINE_STYLE_SOLID;
			case line13Id: 
				return LINE_STYLE_SOLID;
			case line14Id: 
				return LINE_STYLE_SOLID;
			case line15Id: 
				return LINE_STYLE_SOLID;
			case line16Id: 
				return LINE_STYLE_SOLID;
			case line9Id: 
				return LINE_STYLE_SOLID;
			case line10Id: 
				return LINE_STYLE_SOLID;
			default:
				return super.getShapeLineStyle(shapeId, shapeIndex);
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeLineWidth(int shapeId, int shapeIndex) {
		switch (shapeId) {
			case clickAreaId: 
				return 2.0;
			default:
				return super.getShapeLineWidth(shapeId, shapeIndex);
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeLineDx(int shapeId, int shapeIndex) {
		switch (shapeId) {
			case line3Id: 
				return 6.0;
			case line11Id: 
				return 0.0;
			case line12Id: 
				return 0.0;
			case line13Id: 
				return 0.0;
			case line14Id: 
				return 0.0;
			case line15Id: 
				return 0.0;
			case line16Id: 
				return 0.0;
			case line9Id: 
				// line9 and line10 are both 17 long horizontally and start at the same x, 4 units
				// apart in y.
				return 17.0;
			case line10Id: 
				return 17.0;
			default:
				return super.getShapeLineDx(shapeId, shapeIndex);
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeLineDy(int shapeId, int shapeIndex) {
		switch (shapeId) {
			case line3Id: 
				return 0.0;
			case line11Id: 
				// line11 to line16 are vertical 6-unit strokes spaced 3 apart in x at the same y.
				return 6.0;
			case line12Id: 
				return 6.0;
			case line13Id: 
				return 6.0;
			case line14Id: 
				return 6.0;
			case line15Id: 
				return 6.0;
			case line16Id: 
				return 6.0;
			case line9Id: 
				return 0.0;
			case line10Id: 
				return 0.0;
			default:
				return super.getShapeLineDy(shapeId, shapeIndex);
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeWidth(int shapeId, int shapeIndex) {
		switch (shapeId) {
			case clickAreaId: 
				return 30.0;
			default:
				return super.getShapeWidth(shapeId, shapeIndex);
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeHeight(int shapeId, int shapeIndex) {
		switch (shapeId) {
			case clickAreaId: 
				return 20.0;
			default:
				return super.getShapeHeight(shapeId, shapeIndex);
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeRadiusX(int shapeId, int shapeIndex) {
		switch (shapeId) {
			case clickAreaId: 
				return 5.0;
			default:
				return super.getShapeRadiusX(shapeId, shapeIndex);
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeRadiusY(int shapeId, int shapeIndex) {
		switch (shapeId) {
			case clickAreaId: 
				return 5.0;
			default:
				return super.getShapeRadiusY(shapeId, shapeIndex);
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public int getShapeNPoints(int shapeId, int shapeIndex) {
		switch (shapeId) {
			case poly1Id: 
				return 3;
			default:
				return super.getShapeNPoints(shapeId, shapeIndex);
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double[] getShapePointsDx(int shapeId, int shapeIndex) {
		switch (shapeId) {
			case poly1Id: 
				return polyDx;
			default:
				return super.getShapePointsDx(shapeId, shapeIndex);
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double[] getShapePointsDy(int shapeId, int shapeIndex) {
		switch (shapeId) {
			case poly1Id: 
				return polyDy;
			default:
				return super.getShapePointsDy(shapeId, shapeIndex);
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public Object getShapeText(int shapeId, int shapeIndex) {
		switch (shapeId) {
			case textOutCountId: 
				// The counts are read live on each redraw: text out shows trains that left
				// processBlock, text in shows trains that entered it.
				return processBlock.out.count();
			case textInCountId: 
				return processBlock.in.count();
			default:
				return super.getShapeText(shapeId, shapeIndex);
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public Font getShapeFont(int shapeId, int shapeIndex) {
		switch (shapeId) {
			case textOutCountId: 
				return outCountFont;
			case textInCountId: 
				return inCountFont;
			default:
				return super.getShapeFont(shapeId, shapeIndex);
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public TextAlignment getShapeTextAlignment(int shapeId, int shapeIndex) {
		switch (shapeId) {
			case textOutCountId: 
				// Left alignment for the out count and right alignment for the in count make the
				// two numbers extend away from each other.
				return ALIGNMENT_LEFT;
			case textInCountId: 
				return ALIGNMENT_RIGHT;
			default:
				return super.getShapeTextAlignment(shapeId, shapeIndex);
		}
	}

	@AnyLogicInternalCodegenAPI
	void colorInIndicator(ShapeRectangle indicator) {
		// The indicator is white until a train has entered processBlock and gold from then on.
		indicator.setFillColor(processBlock.in.count() == 0 ? UtilitiesColor.white : UtilitiesColor.gold);
	}
	
	@AnyLogicInternalCodegenAPI
	void colorErrorIndicator(ShapeOval indicator) {
		// The outline turns red while processBlock's out port reports an error; otherwise it is
		// cleared to null.
		indicator.setLineColor(processBlock.out.isError() ? UtilitiesColor.red : null);
	}

	@AnyLogicInternalCodegenAPI
	private void createShapes() {
		// Header and box share their origin and 250 width. The 30-high header sits on top of the
		// 230-high box, and all three flowchart shapes start hidden.
		flowchartHeader = new ShapeRoundedRectangle(true, -350.0, -190.0, 0.0, null, UtilitiesColor.maroon, 250.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID);
		flowchartHeader.setVisible(false);

		flowchartBox = new ShapeRoundedRectangle(true, -350.0, -190.0, 0.0, UtilitiesColor.black, backgroundFill, 250.0, 230.0, 10.0, 1.0, LINE_STYLE_SOLID);
		flowchartBox.setVisible(false);

		flowchartTitle = new ShapeText(SHAPE_DRAW_2D, true, -340.0, -184.0, 0.0, 0.0, UtilitiesColor.white, "Flowchart", titleFont, ALIGNMENT_LEFT);
		flowchartTitle.setVisible(false);

		portArrow = new ShapePolyLine(SHAPE_DRAW_2D, true, 220.0, -257.0, 0.0, UtilitiesColor.black, null, 4, arrowDx(), arrowDy(), arrowZeroDy(), false, 10.0, 2.0, LINE_STYLE_SOLID);

		// Built as TrainEnterRectangle with this block passed in, unlike the plain shapes around
		// it.
		inIndicator = new TrainEnterRectangle(this, SHAPE_DRAW_2D, true, 219.0, -252.0, 0.0, 0.0, null, UtilitiesColor.gold, 15.0, 4.0, 10.0, 1.0, LINE_STYLE_SOLID);
		parametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70.0, 60.0, 0.0, 0.0, UtilitiesColor.gray, "Parameters", sectionFont, ALIGNMENT_LEFT);
		functionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 670.0, 60.0, 0.0, 0.0, UtilitiesColor.gray, "Functions", functionsFont, ALIGNMENT_LEFT);
		variablesLabel = new ShapeText(SHAPE_DRAW_2D, false, 370.0, 60.0, 0.0, 0.0, UtilitiesColor.gray, "Variables", variablesFont, ALIGNMENT_LEFT);

		errorIndicator = new TrainEnterOval(this, SHAPE_DRAW_2D, true, 240.0, -250.0, 0.0, 0.0, null, null, 7.5, 7.5, 10.0, 2.0, LINE_STYLE_SOLID);
	}
	
	@AnyLogicInternalCodegenAPI
	private void createFlowchartGroup() {
		// Needs the three shapes made by createShapes, so create() calls this only after the
		// constructors have run createShapes.
		flowchartGroup = new ShapeGroup(this, SHAPE_DRAW_2D, false, 450.0, -140.0, 0.0, 0.0, new Object[] {flowchartHeader, 
				flowchartBox, flowchartTitle});
		flowchartGroup.setVisible(false);
	}


	@Override
	@AnyLogicInternalCodegenAPI
	public Object getPersistentShape(int shapeId) {
		// Only stored shape objects are returned here. The id-based icon shapes in getShapeType
		// have no object and fall to the superclass.
		switch (shapeId) {
			case flowchartHeaderId: 
				return flowchartHeader;
			case flowchartBoxId: 
				return flowchartBox;
			case flowchartTextId: 
				return flowchartTitle;
			case flowchartGroupId: 
				return flowchartGroup;
			case portArrowId: 
				return portArrow;
			case inIndicatorId: 
				return inIndicator;
			case parametersLabelId: 
				return parametersLabel;
			case functionsLabelId: 
				return functionsLabel;
			case variablesLabelId: 
				return variablesLabel;
			case errorPortId: 
				return errorIndicator;
			default:
				return super.getPersistentShape(shapeId);
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public String getNameOfShape_xjal(Object shape) {
		// A null shape has no name.
		if (shape == null) {
			return null;
		}
		// The stored shapes are tried in a fixed order. The first match returns its name, and any
		// exception while checking yields null instead of a superclass lookup.
		try {
			String result = null;
			if ((result = checkNameOfShape_xjal(shape, flowchartHeader, "roundRectangle1")) != null) {
				return result;
			}
			if ((result = checkNameOfShape_xjal(shape, flowchartBox, "roundRectangle")) != null) {
				return result;
			}
			if ((result = checkNameOfShape_xjal(shape, flowchartTitle, "text16")) != null) {
				return result;
			}
			if ((result = checkNameOfShape_xjal(shape, flowchartGroup, "group10")) != null) {
				return result;
			}
			if ((result = checkNameOfShape_xjal(shape, portArrow, "polyline")) != null) {
				return result;
			}
			if ((result = checkNameOfShape_xjal(shape, inIndicator, "rectangle1")) != null) {
				return result;
			}
			if ((result = checkNameOfShape_xjal(shape, parametersLabel, "ParametersLabel")) != null) {
				return result;
			}
			if ((result = checkNameOfShape_xjal(shape, functionsLabel, "FunctionsLabel")) != null) {
				return result;
			}
			if ((result = checkNameOfShape_xjal(shape, variablesLabel, "VariablesLabel")) != null) {
				return result;
			}
			if ((result = checkNameOfShape_xjal(shape, errorIndicator, "portError1")) != null) {
				return result;
			}
		}
		catch (Exception e) {
			return null;
		}
		return super.getNameOfShape_xjal(shape);
	}

	@AnyLogicInternalCodegenAPI
	private void drawPorts(Panel panel, Graphics2D g2d, boolean preview, boolean final_) {

		// Ports are skipped only when both flags are true. drawModelElements passes inEditor as
		// preview and revert as final_.
		if (final_ && preview) {
			return;
		}
		drawPort(panel, g2d, 240, -250, 0, -10, null, out);
		drawPort(panel, g2d, 200, -250, -20, -10, null, in);
	}
	
	@AnyLogicInternalCodegenAPI
	private void drawParameters(Panel panel, Graphics2D g2d, boolean revert) {
		// drawModelElements passes inEditor as revert, so parameter labels are drawn only outside
		// the editor. Entries drawn with null and 4096 show no value, unlike locationType and
		// orientation.
		if (!revert) {
			drawParameter(panel, g2d, 100, 100, 10, 0, "locationType", locationType, 0);
		}
		if (!revert) {
			drawParameter(panel, g2d, 100, 120, 10, 0, "positionOnTrack", null, 4096);
		}
		if (!revert) {
			drawParameter(panel, g2d, 100, 140, 10, 0, "track", null, 4096);
		}
		if (!revert) {
			drawParameter(panel, g2d, 100, 160, 10, 0, "offset", null, 4096);
		}
		if (!revert) {
			drawParameter(panel, g2d, 100, 180, 10, 0, "orientation", orientation, 0);
		}
		if (!revert) {
			drawParameter(panel, g2d, 100, 210, 10, 0, "onExit", null, 4096);
		}
	}
	
	@AnyLogicInternalCodegenAPI
	private void drawVariables(Panel panel, Graphics2D g2d, boolean revert) {
		if (!revert) {
			drawPlainVariable(panel, g2d, 400, 100, 10, 0, "LOCATION_TRACK_OFFSET", LOCATION_TRACK_OFFSET, true);
		}
		if (!revert) {
			drawPlainVariable(panel, g2d, 400, 120, 10, 0, "LOCATION_POSITION_ON_TRACK", LOCATION_POSITION_ON_TRACK, true);
		}
	}
	
	@AnyLogicInternalCodegenAPI
	private void drawFunctions(Panel panel, Graphics2D g2d, boolean revert) {
		if (!revert) {
			drawFunction(panel, g2d, 700, 100, 10, 0, "count");
		}
	}
	
	@AnyLogicInternalCodegenAPI
	@Override
	public void drawModelElements(Panel panel, Graphics2D g2d, boolean inEditor, boolean revert) {
		// The superclass always receives true for revert, whatever this call's flag is. The
		// block's own ports, parameters, variables and functions follow.
		super.drawModelElements(panel, g2d, inEditor, true);
		drawPorts(panel, g2d, inEditor, revert);
		drawParameters(panel, g2d, inEditor);
		drawVariables(panel, g2d, inEditor);
		drawFunctions(panel, g2d, inEditor);
	}
	
	@AnyLogicInternalCodegenAPI
	private boolean clickParameters(Panel panel, double x, double y, boolean inEditor) {

		// Inspecting locationType and orientation is possible only outside the editor, at the same
		// spots where drawParameters draws them.
		if (!inEditor && modelElementContains(x, y, 100, 100)) {
			panel.addInspect(100, 100, this, "locationType");
			return true;
		}
		if (!inEditor && modelElementContains(x, y, 100, 180)) {
			panel.addInspect(100, 180, this, "orientation");
			return true;
		}
		return false;
	}

	@AnyLogicInternalCodegenAPI
	private boolean clickVariables(Panel panel, double x, double y, boolean inEditor) {

		if (!inEditor && modelElementContains(x, y, 400, 100)) {
			panel.addInspect(400, 100, this, "LOCATION_TRACK_OFFSET");
			return true;
		}
		if (!inEditor && modelElementContains(x, y, 400, 120)) {
			panel.addInspect(400, 120, this, "LOCATION_POSITION_ON_TRACK");
			return true;
		}
		return false;
	}

	@AnyLogicInternalCodegenAPI
	private boolean clickPorts(Panel panel, double x, double y, boolean inEditor, boolean final_) {

		// Port clicks are ignored only when both inEditor and final_ are true, mirroring
		// drawPorts.
		if (final_ && inEditor) {
			return false;
		}
		if (modelElementContains(x, y, 240, -250)) {
			panel.addInspect(240, -250, this, "out");
			return true;
		}
		if (modelElementContains(x, y, 200, -250)) {
			panel.addInspect(200, -250, this, "in");
			return true;
		}
		return false;
	}
	
	@AnyLogicInternalCodegenAPI
	@Override
	public boolean onClickModelAt(Panel panel, double x, double y, int button, boolean inEditor, boolean final_) {
		// Handlers run in order: parameters, variables, ports. The first that handles the click
		// ends the call, and the superclass always gets final_ as true.
		if (clickParameters(panel, x, y, inEditor)) {
			return true;
		}
		if (clickVariables(panel, x, y, inEditor)) {
			return true;
		}
		if (clickPorts(panel, x, y, inEditor, final_)) {
			return true;
		}
		return super.onClickModelAt(panel, x, y, button, inEditor, true);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public String getNameOf(Port<?, ?> p) {
		// Ports are matched by reference to the two fields assigned in the constructors.
		if (p == out) {
			return "out";
		}
		if (p == in) {
			return "in";
		}
		return super.getNameOf(p);
	}

	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTION AND INITIALIZATION
	////////////////////////////////////////////////////////////////////////////////////////////////////
	
	
	@AnyLogicInternalCodegenAPI
	private static short formatVersion = 0;

	public TrainEnter(Engine engine, Agent owner, AgentList<? extends TrainEnter> population) {
		// Shapes are made before the ports, and processBlock is built only when
		// isTopLevelClass_xjal reports TrainEnter. create() relies on processBlock being set
		// before it configures the delay.
		super(engine, owner, population);
		createShapes();
		out = new Port<Object, Object>(this);
		in = new Port<Object, Object>(this);
		if (isTopLevelClass_xjal(TrainEnter.class)) {
			instantiateBaseStructure_xjal();
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		this.processBlock = new TrainEnterDelay(this, this.getEngine(), this, null);
	}

	@AnyLogicInternalCodegenAPI
	private static void afterBaseStructure() {
	}

	public TrainEnter() {
		// This constructor builds shapes and ports but does not assign processBlock.
		createShapes();
		out = new Port<Object, Object>(this);
		in = new Port<Object, Object>(this);
	}

	public TrainEnter(RailConstants.LocationType locationType, boolean orientation) {
		createShapes();
		out = new Port<Object, Object>(this);
		in = new Port<Object, Object>(this);
		// The fields are written directly after markParametersAreSet, so onChange is not called
		// here.
		markParametersAreSet();
		this.locationType = locationType;
		this.orientation = orientation;
	}

	@SuppressWarnings("unchecked")
	@AnyLogicInternalCodegenAPI
	@Override
	public void create() {
		super.create();
		createFlowchartGroup();
		// The flowchart group and labels go into the presentation group. The icon group mixes
		// stored shapes with id numbers of the id-based shapes.
		presentationGroup.initialize_xjal(false, false, new Object[] {flowchartGroup, parametersLabel, functionsLabel, variablesLabel});
		iconGroup.initialize_xjal(true, true, new Object[] {textOutCountId, clickAreaId, textInCountId, line3Id, poly1Id, portArrow, inIndicator, line11Id, line12Id, line13Id, line14Id, line15Id, line16Id, line9Id, line10Id, errorIndicator});
		// The delay is configured before it is created, and the outer ports are mapped onto its
		// ports only afterwards.
		configureDelay(processBlock);
		createDelay(processBlock);
		in.map((Port) processBlock.in);
		out.map((Port) processBlock.out);
		// onCreate runs last, and only when isTopLevelClass_xjal reports TrainEnter.
		setupInitialConditions_xjal(TrainEnter.class);
		if (isTopLevelClass_xjal(TrainEnter.class)) {
			onCreate();
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public void start() {
		super.start();
		// processBlock starts after the superclass. onStartup follows under the same top-level
		// check as in create().
		processBlock.start();
		if (isTopLevelClass_xjal(TrainEnter.class)) {
			onStartup();
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
	}

	@AnyLogicInternalCodegenAPI
	private static void afterPlainVariables() {
	}


	@Override
	public List<Object> getEmbeddedObjects() {
		List<Object> result = super.getEmbeddedObjects();
		// The superclass may return null. A fresh list is then created so processBlock can still
		// be reported as embedded.
		if (result == null) {
			result = new LinkedList<Object>();
		}
		result.add(processBlock);
		return result;
	}

	@Override
	public List<? extends TrainEnter> agentsInRange(double rangeMeters) {
		return (List<? extends TrainEnter>) super.agentsInRange(rangeMeters);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public void onDestroy() {
		// Both ports are destroyed first, then processBlock, and the superclass last.
		out.onDestroy();
		in.onDestroy();
		processBlock.onDestroy();
		super.onDestroy();
	}

	/**
	 * Public and null until instantiateBaseStructure_xjal assigns it. Counts, icon texts,
	 * indicators and port lookup all read from it.
	 */
	public Delay<T> processBlock;
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = -6734533685224776501L;
	/**
	 * Created in every constructor and mapped onto processBlock's ports in create().
	 */
	public Port<Object, Object> out;
	public Port<Object, Object> in;
}
