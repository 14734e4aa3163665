/*
 * Models a rail block that splits cars off a standing train. Arriving trains enter through in,
 * which create maps onto a MANUAL Delay (processBlock) that holds each train until the split is
 * done. A zero-offset ProcessEvent calls on_ProcessEvent_xjal, which reads nCars and then does one
 * of three things: it releases the whole train through out, hands the whole train to the Enter
 * block decoupledBlock (whose output is outDecoupled), or builds a new train from the first or
 * last cars and sends it through decoupledBlock before releasing the rest. The two embedded blocks
 * are set by instantiateBaseStructure_xjal, then configured, created and wired in create, and
 * started in start. The remaining members answer the presentation callbacks for the icon, ports,
 * parameter list and a hidden flowchart panel by shape id.
 */
package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.DynamicEvent;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeOval;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import com.xj.anylogic.engine.presentation.ShapeRoundedRectangle;
import com.xj.anylogic.engine.presentation.ShapeText;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.TextAlignment;
import com.xj.anylogic.engine.presentation.UtilitiesColor;
import com.xj.anylogic.libraries.processmodeling.Delay;
import com.xj.anylogic.libraries.processmodeling.Enter;
import com.xj.anylogic.libraries.processmodeling.InPort;
import com.xj.anylogic.libraries.processmodeling.ResourceCompatibleBlock;
import com.xj.anylogic.libraries.processmodeling.Source;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.LinkedList;
import java.util.List;

/**
 * A train decoupler separates a set of cars from the train
 * coming in. The decoupled cars exit via the outDecoupled port,
 * the rest of the train exits via the out port.
 */
public class TrainDecouple<T extends Agent>
extends RailBlock_xjal
        implements ResourceCompatibleBlock {

	/**
	 * Whether first N cars get decoupled, or last N cars.
	 */
	public boolean decoupleFirstCars;

	/**
	 * Receives split-off or whole trains through take. Once create maps it, its out port backs
	 * outDecoupled, and its out count feeds the textOutCopyCount label.
	 */
	public Enter<T> decoupledBlock;
	/**
	 * Manual Delay that holds each incoming train until stopDelay releases it through out, or
	 * until remove pulls it for the decoupled path. Its in and out counts feed the icon labels.
	 */
	public Delay<T> processBlock;
	/**
	 * Input port for incoming trains.
	 */
	public Port<Object, Object> in;
	/**
	 * Exit port for the remaining train.
	 */
	public Port<Object, Object> out;
	/**
	 * Exit port for the decoupled cars.
	 */
	public Port<Object, Object> outDecoupled;
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = 723542055979449498L;

	/**
	 * Default of decoupleFirstCars, applied by setParametersToDefaultValues, so by default the
	 * cars at the front of the train are split off.
	 */
	@AnyLogicInternalCodegenAPI
	public  boolean _decoupleFirstCars_DefaultValue_xjal() {
		return true;
	}

	public  void set_decoupleFirstCars(boolean param) {
		// Returns early when the value is unchanged, so onChange runs only on a real change.
		if (param == decoupleFirstCars)
			return;
		decoupleFirstCars = param;
		onChange();
	}

	/**
	 * Number of cars to split from train t; the base returns 1. on_ProcessEvent_xjal handles the
	 * count this way: 0 releases the train through out, the full size sends the whole train toward
	 * outDecoupled, anything in between is a real split, and a negative or larger value is
	 * reported as an error.
	 */
	public int nCars(T t) {
		return 1;
	}

	/**
	 * Factory for the agent that becomes the new train in a partial split; the base returns a
	 * plain Agent. on_ProcessEvent_xjal initializes it with Source.initializeNewEntity before
	 * moving cars into it, then casts it to T when handing it to decoupledBlock.
	 */
	public Agent newTrain() {
		return new Agent();
	}

	/**
	 * Executed when a train enters the block.
	 * @param t		the train inside the model
	 */
	public void onEnter(T t) {
	}

	/**
	 * Executed when a train exits the block after being decoupled.
	 * @param t		the train inside the model
	 */
	public void onExit(T t) {
	}

	/**
	 * Executed when a train exits the block after being decoupled.
	 * @param t		the train inside the model
	 */
	public void onExitDecoupled(T t) {
	}


	@Override
	public  void setParametersToDefaultValues() {
		// The inherited defaults are reset first, so this block's own default is written after
		// them.
		super.setParametersToDefaultValues();
		decoupleFirstCars = _decoupleFirstCars_DefaultValue_xjal();
	}

	@Override
	public  boolean setParameter(java.lang.String parameterName, Object value, boolean callSetter) {
		// With callSetter the setter is used, so onChange fires on a real change. Otherwise the
		// field is written silently, as during initial setup.
		if ("decoupleFirstCars".equals(parameterName)) {
			if (callSetter)
				set_decoupleFirstCars((boolean)value);
			else
				decoupleFirstCars = (boolean)value;
			// True tells the caller the name was handled here; any other name falls through to the
			// superclass.
			return true;
		}
		return super.setParameter(parameterName,value, callSetter);
	}

	/**
	 * Builds a ProcessEvent for train with this block as its agent; scheduleProcess passes offset
	 * 0.0.
	 */
	public ProcessEvent create_ProcessEvent(double offset, T train) {
		return new ProcessEvent(this, offset, train);
	}


	/**
	 * Performs the split for a train held in processBlock and is called from ProcessEvent.execute.
	 * It validates the train, runs onEnter, reads nCars once and picks an outcome by comparing
	 * that count with the train's car count. Each successful outcome ends with the train leaving
	 * processBlock, either through stopDelay or through remove followed by decoupledBlock.take.
	 */
	@AnyLogicInternalCodegenAPI
	public  void on_ProcessEvent_xjal(T train) {
		// Car list and motion state of the incoming train; after a partial split these remaining
		// cars leave through out.
		TrainExtension leadingTrain = TrainExtensions.getTrainExtension(train);
		if (leadingTrain.isEmpty()) {
			error("The train is empty! Probably it has exited the yard but was not disposed");
		}
		// The train is highlighted before error is called, so the offending train is marked on
		// screen when the error is reported.
		if (leadingTrain.isMoving()) {
			leadingTrain.highlight(true);
			error("A moving train cannot be decoupled");

		}
		// onEnter is called before nCars is read, so state set in onEnter is visible to nCars.
		onEnter(train);
		int total = nCars(train);
		if (total < 0) 
			error("The nomber of cars to decouple cannot be negative");
		// Zero cars: nothing is split, and the unchanged train leaves through out.
		if (total == 0) {
			processBlock.stopDelay(train);
			return;
		}
		// All cars: no new agent is made. The same train is pulled out of the delay with remove
		// instead of stopDelay, so it does not exit through out, and decoupledBlock takes it
		// toward outDecoupled. For a 5-car train with nCars 5, out sees nothing.
		if (total == leadingTrain.size()) {
			processBlock.remove(train);
			decoupledBlock.take(train);
			return;
		}
		// Partial split, traced with cars A B C D E and nCars 2. When decoupleFirstCars is true,
		// the loop moves A then B, each appended last, giving new train A B and remaining C D E.
		// When it is false, the loop moves E then D, each prepended, giving D E and remaining A B
		// C. Both trains keep their car order.
		if (total < leadingTrain.size()) {
			Agent decoupledTrain = newTrain();
			// Registers the new agent as an entity created by this block before it receives any
			// cars.
			Source.initializeNewEntity(decoupledTrain, null, this);
			TrainExtension newTrain = TrainExtensions.getTrainExtension(decoupledTrain);
			for(int i = 0; i < total; i++) {
				if (decoupleFirstCars) 
					newTrain.addLastCar(leadingTrain.removeFirstCar());
				else 
					newTrain.addFirstCar(leadingTrain.removeLastCar());
			}
			// These are the two cars on either side of the cut: in the first example leadingCar is
			// C and decoupledCar is B; in the second, leadingCar is C and decoupledCar is D.
			Agent leadingCar = decoupleFirstCars ? leadingTrain.getFirst() : leadingTrain.getLast();
			RailCarExtension leadingCarExt = CarExtensions.getExtension(leadingCar);
			Agent decoupledCar = decoupleFirstCars ? newTrain.getLast() : newTrain.getFirst();
			RailCarExtension decoupledCarExt = CarExtensions.getExtension(decoupledCar);
			// Only for a single split-off car: if that car's coupled neighbour on the side chosen
			// by decoupleFirstCars is still the remaining train's end car, the new one-car train's
			// orientation flag is set to false.
			if (total == 1 && decoupledCarExt.getCoupledCar(decoupleFirstCars) == leadingCar) {
				newTrain.setOrientedAsOnlyCar(false);
			}
			// The flag passed to decoupleAt is whether the split-off car is leadingCar's coupled
			// car on the true side, so the coupling is broken on the side that faces the cut.
			leadingCarExt.decoupleAt(leadingCarExt.getCoupledCar(true) == decoupledCar);
			// The new train takes over cruise speed, acceleration and deceleration from the
			// original.
			newTrain.setCruiseSpeed(leadingTrain.getCruiseSpeed());
			newTrain.setAcceleration(leadingTrain.getAcceleration());
			newTrain.setDeceleration(leadingTrain.getDeceleration());

			// The split-off train is handed to decoupledBlock before stopDelay releases the
			// remaining train through out.
			decoupledBlock.take((T) decoupledTrain);
			processBlock.stopDelay(train);

			return;

		}
		// Reached when nCars exceeds the car count, for example 7 for a 5-car train; the train is
		// highlighted and the message gives both numbers.
		leadingTrain.highlight(true);
		error("Cannot decouple " + total + " cars: the train contains only " + 
				leadingTrain.size() + " cars");
	}

	/**
	  * Returns the name of an embedded block, otherwise defers to the superclass
	  */
	@Override
	public String getNameOf(Agent agent) {
		// Matched by identity, so only the two embedded block instances get these names.
		if (agent == decoupledBlock) {
			return "decoupledBlock";
		}
		if (agent == processBlock) {
			return "processBlock";
		}
		return super.getNameOf(agent);
	}

	@Override
	public String getNameOf(AgentList<?> population) {
		return super.getNameOf(population);
	}

	/**
	 * Creates the <code>Enter</code> block that receives the decoupled cars.
	 */
	private Enter<T> newDecoupledBlock() {
		// Builds a DecoupleEnter owned by this block, the same type instantiateBaseStructure_xjal
		// constructs for decoupledBlock.
		return new DecoupleEnter(this, getEngine(), this, null);
	}

	/**
	 * Applies the decoupledBlock settings that create also writes: the default custom-population
	 * flag and pushProtocol false.
	 */
	private static void configureEnter(Enter block) {
		block.addToCustomPopulation = block._addToCustomPopulation_DefaultValue_xjal();
		block.pushProtocol = false;
	}

	private static void createEnter(Enter block) {
		block.create();
	}

	/**
	 * Creates the <code>Delay</code> block that holds the train while it is decoupled.
	 */
	private Delay<T> newProcessBlock() {
		return new DecoupleDelay(this, getEngine(), this, null);
	}

	/**
	 * Applies the processBlock settings that create also writes. The MANUAL type means a train
	 * stays until stopDelay or remove; maximumCapacity is on, and the other fields take their
	 * defaults.
	 */
	private static void configureDelay(Delay block) {
		block.type = Delay.MANUAL;
		block.capacity = block._capacity_DefaultValue_xjal();
		block.maximumCapacity = true;
		block.entityLocation = block._entityLocation_DefaultValue_xjal();
		block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
		block.restoreEntityLocationOnExit = block._restoreEntityLocationOnExit_DefaultValue_xjal();
		block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
	}

	private static void createDelay(Delay block) {
		block.create();
	}

	/**
	 * Passes the train straight to the onExitDecoupled hook.
	 */
	void handleExitDecoupled(T train) {
		onExitDecoupled(train);
	}

	/**
	 * Delay time of the process block. The process Delay is MANUAL, so this zero is only the
	 * nominal delay time.
	 */
	static double zeroTime(){
		return 0;
	}

	/**
	 * Dynamic event that carries one train to on_ProcessEvent_xjal of the TrainDecouple it belongs
	 * to.
	 */
	public static class ProcessEvent<T extends Agent> extends DynamicEvent {

		@AnyLogicInternalCodegenAPI
		private static final long serialVersionUID = 723542335222311307L;

		public T train;

		public ProcessEvent(TrainDecouple trainDecouple,double offset, T train) {
			//create event for train decouple
			super(trainDecouple, offset);
			// Kept for execute, which passes it back to the owning block.
			this.train = train;
		}

		@Override
		@AnyLogicInternalCodegenAPI
		public  void execute() {
			// The base behaviour runs first; then the owning agent is cast back to TrainDecouple
			// and the split is performed for the stored train.
			super.execute();
			((TrainDecouple)getAgent()).on_ProcessEvent_xjal(train);
		}
	}

	/**
	 * Starts a split by creating a ProcessEvent at offset 0.0 for t; the returned event is not
	 * kept here.
	 */
	void scheduleProcess(T t) {
		create_ProcessEvent(0.0, t);
	}

	/**
	 * Passes the train straight to the onExit hook.
	 */
	void handleExit(T train) {
		onExit(train);
	}

	@Override
	public String toString() {
		// Builds a summary: the full name, then the in, out and outDecoupled ports on separate
		// lines, each shown through its own string form.
		StringBuffer buf = new StringBuffer();
		buf.append(getFullName());
		buf.append(": TrainDecouple\n");
		buf.append(" Trains entered: "); buf.append(in);
		buf.append("\nTrains exited: "); buf.append(out);
		buf.append("\nTrains exited (decoupled): "); buf.append(outDecoupled);
		return buf.toString();
	}
	/**
	 * Runs the same decision sequence as on_ProcessEvent_xjal: the empty and moving checks,
	 * onEnter, one nCars read, and the same outcomes of release, whole-train hand-off, partial
	 * split or count error.
	 */
	private void decoupleTrain(T train) {
		TrainExtension leadingTrain = TrainExtensions.getTrainExtension(train);
		if (leadingTrain.isEmpty()) {
			error("The train is empty! Probably it has exited the yard but was not disposed");
		}
		if (leadingTrain.isMoving()) {
			leadingTrain.highlight(true);
			error("A moving train cannot be decoupled");

		}
		onEnter(train);
		int total = nCars(train);
		if (total < 0) {
			error("The nomber of cars to decouple cannot be negative");
		}
		if (total == 0) {
			processBlock.stopDelay(train);
			return;
		}
		if (total == leadingTrain.size()) {
			processBlock.remove(train);
			decoupledBlock.take(train);
			return;
		}
		// Moves the same cars as the partial split in on_ProcessEvent_xjal: first cars are
		// appended one by one and last cars are prepended, so both trains keep their car order.
		if (total < leadingTrain.size()) {
			Agent decoupledTrain = newTrain();
			Source.initializeNewEntity(decoupledTrain, null, this);
			TrainExtension newTrain = TrainExtensions.getTrainExtension(decoupledTrain);
			for(int i = 0; i < total; i++) {
				if (decoupleFirstCars) {
					newTrain.addLastCar(leadingTrain.removeFirstCar());
				} else {
					newTrain.addFirstCar(leadingTrain.removeLastCar());
				}
			}
			Agent leadingCar = decoupleFirstCars ? leadingTrain.getFirst() : leadingTrain.getLast();
			RailCarExtension leadingCarExt = CarExtensions.getExtension(leadingCar);
			Agent decoupledCar = decoupleFirstCars ? newTrain.getLast() : newTrain.getFirst();
			RailCarExtension decoupledCarExt = CarExtensions.getExtension(decoupledCar);
			if (total == 1 && decoupledCarExt.getCoupledCar(decoupleFirstCars) == leadingCar) {
				newTrain.setOrientedAsOnlyCar(false);
			}
			leadingCarExt.decoupleAt(leadingCarExt.getCoupledCar(true) == decoupledCar);
			newTrain.setCruiseSpeed(leadingTrain.getCruiseSpeed());
			newTrain.setAcceleration(leadingTrain.getAcceleration());
			newTrain.setDeceleration(leadingTrain.getDeceleration());
			
			// The split-off train goes to decoupledBlock before the remaining train is released
			// through out.
			decoupledBlock.take((T) decoupledTrain);
			processBlock.stopDelay(train);
			return;

		}
		leadingTrain.highlight(true);
		error("Cannot decouple " + total + " cars: the train contains only " + 
				leadingTrain.size() + " cars");
	}

	/**
	 * Resolves many ports to one input port. If port is out, outDecoupled, decoupledBlock.out or
	 * any port processBlock resolves, the answer is processBlock's InPort for its own out port;
	 * any other port gives null.
	 */
	public  InPort getInPort(Port<?, ?> port) {
		if (port == out || port == outDecoupled || processBlock.getInPort(port) != null || decoupledBlock.out == port)
			return processBlock.getInPort((Port) processBlock.out);
		return null;
	}

	@Override
	@AnyLogicInternalCodegenAPI 
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}

//**************PRIVATE SHAPES****    ***********

	private ShapePolyLine upperLine;

	/**
	 * Point offsets of upperLine relative to its origin are (0,0), (5,-4) and (0,-8): two segments
	 * meeting at x 5. initShapes passes the same values.
	 */
	@AnyLogicInternalCodegenAPI
	private static double[] upperLineXs() { 
		return new double[]{0.0,5.0,0.0};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] upperLineYs() { 
		return new double[]{0.0,-4.0,-8.0};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] upperLineZs() { 
		return new double[]{0.0,0.0,0.0};
	}

	private ShapePolyLine lowerLine;

	/**
	 * Point offsets of lowerLine go 15 along y from the origin, then 12 along x, forming an L.
	 * initShapes passes the same values.
	 */
	@AnyLogicInternalCodegenAPI
	private static double[] lowerLineXs() { 
		return new double[]{0.0,0.0,12.0};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] lowerLineYs() { 
		return new double[]{0.0,15.0,15.0};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] lowerLineZs() { 
		return new double[]{0.0,0.0,0.0};
	}

	/**
	 * Persistent shapes built in initShapes and returned by getPersistentShape; the three
	 * flowchart pieces and their group start hidden.
	 */
	private ShapeText parametersLabel;
	private ShapeRoundedRectangle flowchartHeader;
	private ShapeRoundedRectangle flowchartBox;
	private ShapeText flowchartLabel;
	private ShapeGroup flowchartGroup;

	/**
	 * Ring placed at the out port position, (240,-300).
	 */
	private ShapeOval outPortError;

	/**
	 * Ring placed at the outDecoupled port position, (240,-280).
	 */
	private ShapeOval outDecoupledPortError;

	// Shape ids used by the presentation callbacks below

	private static final int textOutCopyCountId = 2;

	/**
	 * Ids 2 to 18 are matched by the switch cases below and by the list passed to iconGroup in
	 * create, where ids 12 and 13 appear as the upperLine and lowerLine objects instead of
	 * numbers.
	 */
	private static final int textInCountId = 3;

	private static final int textOutCountId = 4;

	private static final int clickSensitiveAreaId = 5;

	private static final int line4Id = 6;

	private static final int line5Id = 7;

	private static final int line7Id = 8;

	private static final int line8Id = 9;

	private static final int line10Id = 10;

	private static final int oval1Id = 11;

	/**
	 * Ids 12, 13 and 19 to 25 name persistent shape objects; getPersistentShape returns the
	 * matching field for each.
	 */
	@AnyLogicInternalCodegenAPI
	private static final int upperLineId = 12;

	@AnyLogicInternalCodegenAPI
	private static final int lowerLineId = 13;

	private static final int line6Id = 14;

	private static final int line9Id = 15;

	private static final int line11Id = 16;

	private static final int line12Id = 17;

	private static final int line13Id = 18;

	@AnyLogicInternalCodegenAPI
	private static final int parametersLabelId = 19;

	@AnyLogicInternalCodegenAPI
	private static final int flowchartHeaderId = 20;

	@AnyLogicInternalCodegenAPI
	private static final int flowchartBoxId = 21;

	@AnyLogicInternalCodegenAPI
	private static final int flowchartLabelId = 22;

	@AnyLogicInternalCodegenAPI
	private static final int flowchartGroupId = 23;

	@AnyLogicInternalCodegenAPI
	private static final int outPortErrorId = 24;

	@AnyLogicInternalCodegenAPI
	private static final int outDecoupledPortErrorId = 25;

	@AnyLogicInternalCodegenAPI
	private static final int unusedShapeId = 26;

	/**
	 * Set as a side effect of smallFontInbound's initializer. Static fields initialize in text
	 * order, so smallFont is null until that line runs, and smallFontOutbound, declared after it,
	 * copies the same Font. All three then hold one 8-point SansSerif font.
	 */
	@AnyLogicInternalCodegenAPI
	private static Font smallFont;

	@AnyLogicInternalCodegenAPI
	private static Font smallFontInbound = smallFont = new Font("SansSerif", Font.PLAIN, 8);

	@AnyLogicInternalCodegenAPI
	private static Font smallFontOutbound = smallFont;
	
	@AnyLogicInternalCodegenAPI
	private static Font titleFont = new Font("SansSerif", Font.BOLD, 16);
	
	@AnyLogicInternalCodegenAPI
    private static Font flowchartFont = new Font("SansSerif", Font.BOLD, 14);
	
	/**
	 * Built with hasalpha true, so the int's top byte is used as alpha; this colour fills the
	 * hidden flowchart box.
	 */
	private static Color backgroundColor = new Color(1845483264, true);

	/**
	 * A click on the click-sensitive area is consumed with no further action; other ids go to the
	 * superclass.
	 */
	@Override
	@AnyLogicInternalCodegenAPI 
	public  boolean onShapeClick(int id, int index, double mouse_x, double mouse_y) {
		switch (id) {
			case clickSensitiveAreaId : 

				return true;
			default :
				return super.onShapeClick(id, index, mouse_x, mouse_y);

		}
	}

	/**
	 * Names the generated icon shapes by id; any other id, including the persistent ones, is
	 * resolved by the superclass.
	 */
	@Override
	@AnyLogicInternalCodegenAPI 
	public String getNameOfShape(int id) {
		switch (id) {
			case textOutCopyCountId :
				return "textOutCopyCount";

			case textInCountId :
				return "textInCount";

			case textOutCountId :
				return "textOutCount";

			case clickSensitiveAreaId :
				return "clickSensitiveArea";

			case line4Id :
				return "line4";

			case line5Id :
				return "line5";

			case line7Id :
				return "line7";

			case line8Id :
				return "line8";

			case line10Id :
				return "line10";

			case oval1Id :
				return "oval1";

			case line6Id :
				return "line6";

			case line9Id :
				return "line9";

			case line11Id :
				return "line11";

			case line12Id :
				return "line12";

			case line13Id :
				return "line13";

			default:
				return super.getNameOfShape(id);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI 
	public ShapeType getShapeType(int id) {
		// The generated icon shapes are three texts, one rounded rectangle, one oval and ten
		// lines.
		switch (id) {
			case textOutCopyCountId :
				return SHAPE_TEXT;

			case textInCountId :
				return SHAPE_TEXT;

			case textOutCountId :
				return SHAPE_TEXT;

			case clickSensitiveAreaId :
				return SHAPE_ROUNDED_RECTANGLE;

			case line4Id :
				return SHAPE_LINE;

			case line5Id :
				return SHAPE_LINE;

			case line7Id :
				return SHAPE_LINE;

			case line8Id :
				return SHAPE_LINE;

			case line10Id :
				return SHAPE_LINE;

			case oval1Id :
				return SHAPE_OVAL;

			case line6Id :
				return SHAPE_LINE;

			case line9Id :
				return SHAPE_LINE;

			case line11Id :
				return SHAPE_LINE;

			case line12Id :
				return SHAPE_LINE;

			case line13Id :
				return SHAPE_LINE;

			default:
				return super.getShapeType(id);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI 
	public double getShapeX(int id, int index) {
		// Every icon coordinate lies between x 205 and 235 and between y -313 and -274, around the
		// in port at (200,-300) and the two out ports at x 240.
		switch (id) {
			case textOutCopyCountId :
				return 235;

			case textInCountId :
				return 210;

			case textOutCountId :
				return 235;

			case clickSensitiveAreaId :
				return 205;

			case line4Id :
				return 206;

			case line5Id :
				return 206;

			case line7Id :
				return 207;

			case line8Id :
				return 210;

			case line10Id :
				return 213;

			case oval1Id :
				return 220;

			case line6Id :
				return 226;

			case line9Id :
				return 226;

			case line11Id :
				return 227;

			case line12Id :
				return 230;

			case line13Id :
				return 233;

			default:
				return super.getShapeX(id, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI 
	public double getShapeY(int id, int index) {
		switch (id) {
			case textOutCopyCountId :
				return -274;

			case textInCountId :
				return -294;

			case textOutCountId :
				return -313;

			case clickSensitiveAreaId :
				return -310;

			case line4Id :
				return -302;

			case line5Id :
				return -298;

			case line7Id :
				return -303;

			case line8Id :
				return -303;

			case line10Id :
				return -303;

			case oval1Id :
				return -300;

			case line6Id :
				return -302;

			case line9Id :
				return -298;

			case line11Id :
				return -303;

			case line12Id :
				return -303;

			case line13Id :
				return -303;

			default:
				return super.getShapeY(id, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI 
	public Color getShapeLineColor(int id, int index) {
		// The click-sensitive area gets a red outline only while highlighted and no outline
		// otherwise; every line and the oval are maroon.
		switch (id) {
			case clickSensitiveAreaId :
				if (highlighted)
					return UtilitiesColor.red;
				return null;

			case line4Id :
				return UtilitiesColor.maroon;

			case line5Id :
				return UtilitiesColor.maroon;

			case line7Id :
				return UtilitiesColor.maroon;

			case line8Id :
				return UtilitiesColor.maroon;

			case line10Id :
				return UtilitiesColor.maroon;

			case oval1Id :
				return UtilitiesColor.maroon;

			case line6Id :
				return UtilitiesColor.maroon;

			case line9Id :
				return UtilitiesColor.maroon;

			case line11Id :
				return UtilitiesColor.maroon;

			case line12Id :
				return UtilitiesColor.maroon;

			case line13Id :
				return UtilitiesColor.maroon;

			default:
				return super.getShapeLineColor(id, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI 
	public Color getShapeFillColor(int id, int index) {
		// Gives the three counters their text colour and the oval a white fill.
		switch (id) {
			case textOutCopyCountId :
				return UtilitiesColor.royalBlue;

			case textInCountId :
				return UtilitiesColor.royalBlue;

			case textOutCountId :
				return UtilitiesColor.royalBlue;

			case oval1Id :
				return UtilitiesColor.white;

			default:
				return super.getShapeFillColor(id, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI 
	public LineStyle getShapeLineStyle(int id, int index) {
		switch (id) {
			case clickSensitiveAreaId :
				return LINE_STYLE_SOLID;

			case line4Id :
				return LINE_STYLE_SOLID;

			case line5Id :
				return LINE_STYLE_SOLID;

			case line7Id :
				return LINE_STYLE_SOLID;

			case line8Id :
				return LINE_STYLE_SOLID;

			case line10Id :
				return LINE_STYLE_SOLID;

			case oval1Id :
				return LINE_STYLE_SOLID;

			case line6Id :
				return LINE_STYLE_SOLID;

			case line9Id :
				return LINE_STYLE_SOLID;

			case line11Id :
				return LINE_STYLE_SOLID;

			case line12Id :
				return LINE_STYLE_SOLID;

			case line13Id :
				return LINE_STYLE_SOLID;

			default:
				return super.getShapeLineStyle(id, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI 
	public double getShapeLineWidth(int id, int index) {
		switch (id) {
			case clickSensitiveAreaId :
				return 2;

			default:
				return super.getShapeLineWidth(id, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI 
	public double getShapeLineDx(int id, int index) {
		switch (id) {
			case line4Id :
				return 8;

			case line5Id :
				return 8;

			case line7Id :
				return 0;

			case line8Id :
				return 0;

			case line10Id :
				return 0;

			case line6Id :
				return 8;

			case line9Id :
				return 8;

			case line11Id :
				return 0;

			case line12Id :
				return 0;

			case line13Id :
				return 0;

			default:
				return super.getShapeLineDx(id, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI 
	public double getShapeLineDy(int id, int index) {
		switch (id) {
			case line4Id :
				return 0;

			case line5Id :
				return 0;

			case line7Id :
				return 6;

			case line8Id :
				return 6;

			case line10Id :
				return 6;

			case line6Id :
				return 0;

			case line9Id :
				return 0;

			case line11Id :
				return 6;

			case line12Id :
				return 6;

			case line13Id :
				return 6;

			default:
				return super.getShapeLineDy(id, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI 
	public double getShapeWidth(int id, int index) {
		// The click area is 30 by 40 and the oval 6 by 6.
		switch (id) {
			case clickSensitiveAreaId :
				return 30;

			case oval1Id :
				return 6;

			default:
				return super.getShapeWidth(id, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI 
	public double getShapeHeight(int id, int index) {
		switch (id) {
			case clickSensitiveAreaId :
				return 40;

			case oval1Id :
				return 6;

			default:
				return super.getShapeHeight(id, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI 
	public double getShapeRadiusX(int id, int index) {
		// The click area gets corner radius 5; the oval's radius 3 is half its 6-unit size.
		switch (id) {
			case clickSensitiveAreaId :
				return 5;

			case oval1Id :
				return 3;

			default:
				return super.getShapeRadiusX(id, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI 
	public double getShapeRadiusY(int id, int index) {
		switch (id) {
			case clickSensitiveAreaId :
				return 5;

			case oval1Id :
				// The oval reuses getShapeRadiusX, so both radii are 3 and the oval stays a
				// circle.
				return getShapeRadiusX(id, index);

			default:
				return super.getShapeRadiusY(id, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI 
	public Object getShapeText(int id, int index) {
		// Live counters: textInCount shows processBlock.in's count, textOutCount shows
		// processBlock.out's count, and textOutCopyCount shows decoupledBlock.out's count.
		switch (id) {
			case textOutCopyCountId :
				return format(decoupledBlock.out.count());

			case textInCountId :
				return format(processBlock.in.count());

			case textOutCountId :
				return format(processBlock.out.count());

			default:
				return super.getShapeText(id, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI 
	public Font getShapeFont(int id, int index) {
		// All three labels resolve to the same 8-point font object.
		switch (id) {
			case textOutCopyCountId :
				return smallFont;

			case textInCountId :
				return smallFontInbound;

			case textOutCountId :
				return smallFontOutbound;

			default:
				return super.getShapeFont(id, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI 
	public TextAlignment getShapeTextAlignment(int id, int index) {
		// The in counter is right-aligned and the two out counters are left-aligned.
		switch (id) {
			case textOutCopyCountId :
				return ALIGNMENT_LEFT;

			case textInCountId :
				return ALIGNMENT_RIGHT;

			case textOutCountId :
				return ALIGNMENT_LEFT;

			default:
				return super.getShapeTextAlignment(id, index);
		}
	}

	@AnyLogicInternalCodegenAPI 
	void updateProcessPortError(ShapeOval err) {
		// The outline turns red while processBlock.out is in error and is cleared otherwise.
		// updateDecoupledPortError does the same for decoupledBlock.out.
		err.setLineColor(processBlock.out.isError() ? UtilitiesColor.red : null);
	}

	@AnyLogicInternalCodegenAPI 
	void updateDecoupledPortError(ShapeOval err) {
		err.setLineColor(decoupledBlock.out.isError() ? UtilitiesColor.red : null);
	}

	/**
	 * Builds the persistent shapes; each constructor calls this before making the ports. The
	 * polyline offsets repeat those returned by upperLineXs and lowerLineXs and their y and z
	 * siblings.
	 */
	@AnyLogicInternalCodegenAPI
	private void initShapes() {
		upperLine = new ShapePolyLine(
				SHAPE_DRAW_2D, true,
				229, -276, 0,
				null, UtilitiesColor.maroon, 3,
				new double[]{0.0,5.0,0.0}, new double[]{0.0,-4.0,-8.0}, new double[]{0.0,0.0,0.0},
				false, 10, 1, LINE_STYLE_SOLID);
		lowerLine = new ShapePolyLine(
				SHAPE_DRAW_2D, true,
				220, -295, 0,
				UtilitiesColor.maroon, null, 3,
				new double[]{0.0,0.0,12.0}, new double[]{0.0,15.0,15.0}, new double[]{0.0,0.0,0.0},
				false, 10, 1, LINE_STYLE_SOLID);
		parametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70.0, 60.0, 0.0, 0, UtilitiesColor.gray, "Parameters", titleFont, ALIGNMENT_LEFT);
		flowchartHeader = new ShapeRoundedRectangle(true, -350.0, -190.0, 0.0, null, UtilitiesColor.maroon, 300.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID);
		// The flowchart header, box and label start hidden. The group that holds
		// them is also hidden.
		flowchartHeader.setVisible(false);
		flowchartBox = new ShapeRoundedRectangle(true, -350.0, -190.0, 0.0, UtilitiesColor.black, backgroundColor, 300.0, 280.0, 10.0, 1.0, LINE_STYLE_SOLID);
		flowchartBox.setVisible(false);
		flowchartLabel = new ShapeText(SHAPE_DRAW_2D, true, -340, -184, 0.0, 0, UtilitiesColor.white, "Flowchart", flowchartFont, ALIGNMENT_LEFT);
		flowchartLabel.setVisible(false);
		// The two port-error rings are oval subclasses bound to this block, placed on the out and
		// outDecoupled port positions with no initial colours.
		outPortError = new DecoupleOval(this, SHAPE_DRAW_2D, true, 240.0, -300.0, 0.0, 0, null, null, 7.5, 7.5, 10.0, 2.0, LINE_STYLE_SOLID); 
		outDecoupledPortError = new DecoupleMarker(this, SHAPE_DRAW_2D, true, 240.0, -280.0, 0.0, 0, null, null, 7.5, 7.5, 10.0, 2.0, LINE_STYLE_SOLID); 
	}

	/**
	 * Wraps the three flowchart shapes in one hidden group at (450,-190); create builds the same
	 * group itself.
	 */
	@AnyLogicInternalCodegenAPI
	private void initFlowchartGroup() {
		flowchartGroup = new ShapeGroup(this, SHAPE_DRAW_2D, false, 450.0, -190.0, 0.0, 0.0, new Object[]{flowchartHeader, flowchartBox, flowchartLabel});
		flowchartGroup.setVisible(false);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public Object getPersistentShape(int id) {
		// Returns the persistent shape objects by id; every other id defers to the superclass.
		switch (id) {
			case upperLineId : 

				return upperLine;
			case lowerLineId : 

				return lowerLine;
			case parametersLabelId : 

				return parametersLabel;
			case flowchartHeaderId : 

				return flowchartHeader;
			case flowchartBoxId : 

				return flowchartBox;
			case flowchartLabelId : 

				return flowchartLabel;
			case flowchartGroupId : 

				return flowchartGroup;
			case outPortErrorId : 

				return outPortError;
			case outDecoupledPortErrorId : 

				return outDecoupledPortError;
			default:
				return super.getPersistentShape(id);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public  String getNameOfShape_xjal(Object shape) {
		// Looks up a persistent shape's editor name by identity. A null shape gives null, and any
		// exception during the checks also gives null instead of falling through to the
		// superclass.
		if (shape == null)
			return null;
		String name = null;
		try {
			if ((name = checkNameOfShape_xjal(shape, upperLine, "polyline2")) != null)
				return name;
			if ((name = checkNameOfShape_xjal(shape, lowerLine, "polyline3")) != null)
				return name;
			if ((name = checkNameOfShape_xjal(shape, parametersLabel, "ParametersLabel")) != null)
				return name;
			if ((name = checkNameOfShape_xjal(shape, flowchartHeader, "roundRectangle1")) != null)
				return name;
			if ((name = checkNameOfShape_xjal(shape, flowchartBox, "roundRectangle")) != null)
				return name;
			if ((name = checkNameOfShape_xjal(shape, flowchartLabel, "text16")) != null)
				return name;
			if ((name = checkNameOfShape_xjal(shape, flowchartGroup, "group10")) != null)
				return name;
			if ((name = checkNameOfShape_xjal(shape, outPortError, "portError1")) != null)
				return name;
			if ((name = checkNameOfShape_xjal(shape, outDecoupledPortError, "portError2")) != null)
				return name;
		} catch (Exception e) {
			return null;
		}
		return super.getNameOfShape_xjal(shape);
	}

	@AnyLogicInternalCodegenAPI
	private  void drawPorts(Panel panel, Graphics2D graphics, boolean standalone, boolean nested) {
		// Draws the three ports at their icon positions unless the block is both nested and
		// standalone.
		if (nested && standalone)
			return;
		drawPort(panel, graphics, 200, -300, -30, -10, null, in);
		drawPort(panel, graphics, 240, -300, 10, -10, null, out);
		drawPort(panel, graphics, 240, -280, 10, 10, null, outDecoupled);
	}

	@AnyLogicInternalCodegenAPI
	private  void drawParameters(Panel panel, Graphics2D graphics, boolean nested) {
		// When not nested, lists the parameter and the five hook entries in a column at x 100;
		// only decoupleFirstCars is drawn with its current value.
		if (!nested)
			drawParameter(panel, graphics, 100, 100, 10, 0, "decoupleFirstCars", decoupleFirstCars, 0);
		if (!nested)
			drawParameter(panel, graphics, 100, 120, 10, 0, "nCars", null, 4096);
		if (!nested)
			drawParameter(panel, graphics, 100, 140, 10, 0, "newTrain", null, 4096);
		if (!nested)
			drawParameter(panel, graphics, 100, 170, 10, 0, "onEnter", null, 4096);
		if (!nested)
			drawParameter(panel, graphics, 100, 190, 10, 0, "onExit", null, 4096);
		if (!nested)
			drawParameter(panel, graphics, 100, 210, 10, 0, "onExitDecoupled", null, 4096);
	}

	@Override
	@AnyLogicInternalCodegenAPI 
	public void drawModelElements(Panel panel, Graphics2D g, boolean standalone, boolean nested) {
		// The superclass draws with nested forced to true. Ports are skipped only when the block
		// is both nested and standalone, and the parameter column is drawn whenever the view is
		// not standalone.
		super.drawModelElements(panel, g, standalone, true);
		if (!(nested && standalone)) {
			drawPort(panel, g, 200, -300, -30, -10, null, in);
			drawPort(panel, g, 240, -300, 10, -10, null, out);
			drawPort(panel, g, 240, -280, 10, 10, null, outDecoupled);
		}
		if (!standalone)
			drawParameter(panel, g, 100, 100, 10, 0, "decoupleFirstCars", decoupleFirstCars, 0);
		if (!standalone)
			drawParameter(panel, g, 100, 120, 10, 0, "nCars", null, 4096);
		if (!standalone)
			drawParameter(panel, g, 100, 140, 10, 0, "newTrain", null, 4096);
		if (!standalone)
			drawParameter(panel, g, 100, 170, 10, 0, "onEnter", null, 4096);
		if (!standalone)
			drawParameter(panel, g, 100, 190, 10, 0, "onExit", null, 4096);
		if (!standalone)
			drawParameter(panel, g, 100, 210, 10, 0, "onExitDecoupled", null, 4096);
	}

	@AnyLogicInternalCodegenAPI
	private  boolean inspectParameter(Panel panel, double _x, double _y, boolean standalone) {
		// Opens an inspector for decoupleFirstCars when a non-standalone click hits its entry at
		// (100,100).
		if (!standalone)
			if (modelElementContains(_x, _y, 100.0, 100.0)) {
				panel.addInspect(100.0, 100.0, this, "decoupleFirstCars");
				return true;
			}
		return false;
	}

	@AnyLogicInternalCodegenAPI
	private  boolean inspectPort(Panel panel, double _x, double _y, boolean standalone, boolean nested) {
		// Checks the port positions in the order in, out, outDecoupled and opens an inspector for
		// the first one the click hits.
		if (nested && standalone)
			return false;
		if (modelElementContains(_x, _y, 200.0, -300.0)) {
			panel.addInspect(200.0, -300.0, this, "in");
			return true;
		}
		if (modelElementContains(_x, _y, 240.0, -300.0)) {
			panel.addInspect(240.0, -300.0, this, "out");
			return true;
		}
		if (modelElementContains(_x, _y, 240.0, -280.0)) {
			panel.addInspect(240.0, -280.0, this, "outDecoupled");
			return true;
		}
		return false;
	}

	@Override
	@AnyLogicInternalCodegenAPI 
	public  boolean onClickModelAt(Panel panel, double x, double y, int clicks, boolean standalone, boolean nested) {
		boolean done = false;
		// Resolves a click in priority order: the decoupleFirstCars entry, then the three ports,
		// then the superclass with nested forced to true. The first hit opens its inspector and
		// returns true.
		done = !standalone && modelElementContains(x, y, 100.0, 100.0);
		if (done) {
			panel.addInspect(100.0, 100.0, this, "decoupleFirstCars");
		}
		if (done)
			return true;
		done = false;
		if (!(nested && standalone)) {
			if (modelElementContains(x, y, 200.0, -300.0)) {
				panel.addInspect(200.0, -300.0, this, "in");
				done = true;
			} else if (modelElementContains(x, y, 240.0, -300.0)) {
				panel.addInspect(240.0, -300.0, this, "out");
				done = true;
			} else if (modelElementContains(x, y, 240.0, -280.0)) {
				panel.addInspect(240.0, -280.0, this, "outDecoupled");
				done = true;
			}
		}
		if (done)
			return true;
		done = super.onClickModelAt(panel, x, y, clicks, standalone, true);
		if (done)
			return true;
		return false;
	}

	@Override
	@AnyLogicInternalCodegenAPI 
	public String getNameOf(Port<?, ?> port) {
		// Names the three boundary ports by identity.
		if (port == in) {
			return "in";
		}

		if (port == out) {
			return "out";
		}

		if (port == outDecoupled) {
			return "outDecoupled";
		}

		return super.getNameOf(port);
	}

	/**
	 * Engine-side constructor: after the superclass, it builds the shapes and the three boundary
	 * ports. The embedded blocks are created only when TrainDecouple itself is the runtime class;
	 * otherwise decoupledBlock and processBlock stay null until instantiateBaseStructure_xjal
	 * runs.
	 */
	public TrainDecouple(Engine engine, Agent parentArg, AgentList<? extends TrainDecouple> parentList) {
		super(engine, parentArg, parentList);
		initShapes();
		in = new Port(this);
		out = new Port(this);
		outDecoupled = new Port(this);
		if (isTopLevelClass_xjal(TrainDecouple.class)) {
			instantiateBaseStructure_xjal();
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public  void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public  void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		// Creates the two embedded blocks. create and start configure and start them, so this has
		// to run before either.
		decoupledBlock = new DecoupleEnter(this, getEngine(), this, null);
		processBlock = new DecoupleDelay(this, getEngine(), this, null);
	}

	public TrainDecouple() {
		// Builds the shapes and ports only; the embedded blocks are not created here.
		initShapes();
		in = new Port(this);
		out = new Port(this);
		outDecoupled = new Port(this);
	}

	/**
	 * Creates the block with the given value of <code>decoupleFirstCars</code>.
	 * @see #TrainDecouple()
	 */
	public TrainDecouple(boolean decoupleFirstCars) {
		initShapes();
		in = new Port(this);
		out = new Port(this);
		outDecoupled = new Port(this);
		// The parameter is marked as set, so a later default reset done through
		// setParametersToDefaultValues is not expected to override decoupleFirstCars.
		markParametersAreSet();
		this.decoupleFirstCars = decoupleFirstCars;
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public  void create() {
		// The presentation groups are filled first, and both embedded blocks are configured and
		// created before the boundary ports are mapped onto their inner ports. After mapping, in
		// forwards to processBlock.in, out to processBlock.out, and outDecoupled to
		// decoupledBlock.out. onCreate runs only when TrainDecouple is the runtime class.
		super.create();
		flowchartGroup = new ShapeGroup(this, SHAPE_DRAW_2D, false, 450.0, -190.0, 0.0, 0.0, new Object[]{flowchartHeader, flowchartBox, flowchartLabel});
		flowchartGroup.setVisible(false);
		presentationGroup.initialize_xjal(false, false, new Object[]{parametersLabel, flowchartGroup});
		// Icon shapes: plain ids for generated shapes, objects for persistent ones
		iconGroup.initialize_xjal(true, true, new Object[]{2, 3, 4, 5, 6, 7, 8, 9, 10, 11, upperLine, lowerLine, 14, 15, 16, 17, 18, outPortError, outDecoupledPortError});

		decoupledBlock.addToCustomPopulation = decoupledBlock._addToCustomPopulation_DefaultValue_xjal();
		decoupledBlock.pushProtocol = false;
		decoupledBlock.create();
		// MANUAL delay: a train waits here until on_ProcessEvent_xjal calls stopDelay or remove.
		processBlock.type = Delay.MANUAL;
		processBlock.capacity = processBlock._capacity_DefaultValue_xjal();
		processBlock.maximumCapacity = true;
		processBlock.entityLocation = processBlock._entityLocation_DefaultValue_xjal();
		processBlock.pushProtocol = processBlock._pushProtocol_DefaultValue_xjal();
		processBlock.restoreEntityLocationOnExit = processBlock._restoreEntityLocationOnExit_DefaultValue_xjal();
		processBlock.forceStatisticsCollection = processBlock._forceStatisticsCollection_DefaultValue_xjal();
		processBlock.create();
		in.map((Port) processBlock.in);
		out.map((Port) processBlock.out);
		outDecoupled.map((Port) decoupledBlock.out);
		setupInitialConditions_xjal(TrainDecouple.class);
		if (isTopLevelClass_xjal(TrainDecouple.class)) {
			onCreate();
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public  void start() {
		// The superclass starts first, then both embedded blocks; onStartup runs only when
		// TrainDecouple is the runtime class.
		super.start();
		decoupledBlock.start();
		processBlock.start();
		if (isTopLevelClass_xjal(TrainDecouple.class)) {
			onStartup();
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public  void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
	}

	@Override
	public  List<Object> getEmbeddedObjects() {
		// Adds both embedded blocks to the superclass list, starting a new list when the
		// superclass returns null.
		List<Object> r = super.getEmbeddedObjects();
		if (r == null) {
			r = new LinkedList<Object>();
		}
		r.add(decoupledBlock);
		r.add(processBlock);
		return r;
	}

	@Override
	public AgentList<? extends TrainDecouple> getPopulation() {
		return (AgentList<? extends TrainDecouple>) super.getPopulation();
	}

	@Override
	public List<? extends TrainDecouple> agentsInRange(double effectProbability) {
		return (List<? extends TrainDecouple>) super.agentsInRange(effectProbability);
	}
	@Override
	@AnyLogicInternalCodegenAPI
	public void onDestroy() {
		//Destroy all ports
		in.onDestroy();
		// The boundary ports are torn down first, then the embedded blocks, and the superclass
		// last.
		out.onDestroy();
		outDecoupled.onDestroy();
		decoupledBlock.onDestroy();
		processBlock.onDestroy();
		super.onDestroy();
	}

}
