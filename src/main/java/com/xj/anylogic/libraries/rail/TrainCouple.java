/*
 * Couples two trains that arrive at separate inputs into one train that leaves by a single output.
 * Trains entering at in1 or in2 pass through their own transfer block into one manual-mode delay,
 * processBlock, where they stay. scheduleProcess1 or scheduleProcess2 raises a zero-delay event
 * for a train. That event checks the train, runs the matching onEnter hook, appends the train to
 * waitingTrains1 or waitingTrains2 and calls coupleWaitingTrains. That method tries the newcomer
 * against the trains waiting on the other side, oldest first; on the first success mergeTrains
 * moves every car of the second train into the first, the first is released from the delay and the
 * second is removed and deleted. The rest of the class builds and draws the icon, which shows
 * entry and exit counts, queue sizes and an error marker.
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
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import com.xj.anylogic.engine.presentation.ShapeRoundedRectangle;
import com.xj.anylogic.engine.presentation.ShapeText;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.TextAlignment;
import com.xj.anylogic.engine.presentation.UtilitiesColor;
import com.xj.anylogic.libraries.processmodeling.Delay;
import com.xj.anylogic.libraries.processmodeling.InPort;
import com.xj.anylogic.libraries.processmodeling.PlainTransfer;
import com.xj.anylogic.libraries.processmodeling.ResourceCompatibleBlock;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.LinkedList;
import java.util.List;

public class TrainCouple<T extends Agent> extends RailBlock_xjal implements ResourceCompatibleBlock{

	/**
	 * Shown and inspectable as plain variables through drawVariables and addInspectVariables; all
	 * three hold 0.
	 */
	public static final int NEW = 0;
	public static final int ENTITY1 = 0;
	public static final int ENTITY2 = 0;

	
	/**
	 * Trains that arrived at in1 and have not yet been coupled, oldest first; coupleWaitingTrains
	 * scans this list front to back, so the longest-waiting train that couples is picked.
	 */
	LinkedList<T> waitingTrains1 = new LinkedList<T>();
	/**
	 * Same queue for in2; a train leaves either list only when coupleWaitingTrains pairs it.
	 */
	LinkedList<T> waitingTrains2 = new LinkedList<T>();

	@AnyLogicInternalCodegenAPI
	private static short reserved = 0;

	/**
	 * create() maps in1 and in2 onto the transfer blocks' inputs and out onto the delay's output.
	 */
	public Port<Object, Object> in2;
	public Port<Object, Object> out;
	public Port<Object, Object> in1;

	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = 2930158402385684372L;
	
	@Override
	public void setParametersToDefaultValues(){
		super.setParametersToDefaultValues();
	}
	
	/**
	 * Hook run for each train accepted at in1, after the empty and moving checks and before it
	 * joins waitingTrains1; does nothing unless overridden.
	 */
	public void onEnter1(T train){
	}
  
	
	/**
	 * Hook run for each train accepted at in2, after the same checks and before it joins
	 * waitingTrains2; does nothing unless overridden.
	 */
	public void onEnter2(T train){
	}
  
	
	/**
	 * Hook run by exitTrain; does nothing unless overridden.
	 */
	public void onExit(T train){
	}
  
	
	/**
	 * Constructing a DynamicEvent with a timeout schedules it, so scheduleProcess1 can ignore the
	 * returned object.
	 */
	public Process1Event<T> create_Process1Event( double timeoutTime, T train ){
		return new Process1Event<T>(this, timeoutTime, train);
	}


	/**
	 * Handles a train that arrived at in1. extension is assigned inside the first condition so the
	 * moving check reuses it.
	 */
	@AnyLogicInternalCodegenAPI
	public void on_Process1Event_xjal( T train){
	    TrainExtension extension;
	    if ((extension = TrainExtensions.getTrainExtension(train)).isEmpty()) {
	      error("The train at in1 is empty! Probably it has exited the yard but was not disposed");
	    }
	    // The moving train is highlighted before the error is reported, so it can be found in the
	    // animation.
	    if (extension.isMoving()) {
	      extension.highlight(true);
	      error("A moving train cannot be coupled");
	    }
	    // onEnter1 runs before the train is queued, so the hook sees waitingTrains1 without it.
	    onEnter1(train);
	    waitingTrains1.addLast(train);
	    // Argument 1 makes coupleWaitingTrains take the newcomer from waitingTrains1 and search
	    // waitingTrains2 for a partner.
	    coupleWaitingTrains(1);
	  }
	
	/**
	 * Deferred delivery of one train to on_Process1Event_xjal; the train is held in the public
	 * field between scheduling and firing.
	 */
	public static class Process1Event<T extends Agent> extends DynamicEvent{
		public T train;
	    
		

		@AnyLogicInternalCodegenAPI
		private static final long serialVersionUID = 2930158680467994560L;


		public Process1Event( TrainCouple theOwner, double timeoutTime, T train) {
		      super(theOwner, timeoutTime);
		      this.train = train;
		    }


		@Override
		@AnyLogicInternalCodegenAPI
		public void execute(){
			// After the base handling, the owning agent is cast back to TrainCouple and given the
			// stored train.
			super.execute();
			((TrainCouple)getAgent()).on_Process1Event_xjal(this.train);
		}

	}	

	/**
	 * Builds a Process2Event owned by this block; scheduleProcess2 uses it with a timeout of 0.
	 */
	public Process2Event<T> create_Process2Event( double timeoutTime, T train ){
		return new Process2Event<T>(this, timeoutTime, train);
	}


	/**
	 * Handles a train that arrived at in2, with the same empty and moving checks as
	 * on_Process1Event_xjal.
	 */
	@AnyLogicInternalCodegenAPI
	public void on_Process2Event_xjal( T train){
      TrainExtension extension;
      if ((extension = TrainExtensions.getTrainExtension(train)).isEmpty()) {
        error("The train at in2 is empty! Probably it has exited the yard but was not disposed");
      }
      if (extension.isMoving()) {
        extension.highlight(true);
        error("A moving train cannot be coupled");
      }
      onEnter2(train);
      waitingTrains2.addLast(train);
      // Argument 2 makes coupleWaitingTrains take the newcomer from waitingTrains2 and search
      // waitingTrains1.
      coupleWaitingTrains(2);
    }
	
	/**
	 * Mirror of Process1Event for trains arriving at in2; it dispatches to on_Process2Event_xjal.
	 */
	public static class Process2Event<T extends Agent> extends DynamicEvent{
		public T train;
	    
		

		@AnyLogicInternalCodegenAPI
		private static final long serialVersionUID = 2930158680467989456L;


		public Process2Event( TrainCouple theOwner, double timeoutTime, T train) {
		      super(theOwner, timeoutTime);
		      this.train = train;
		    }


		@Override
		@AnyLogicInternalCodegenAPI
		public void execute(){
			super.execute();
			((TrainCouple)getAgent()).on_Process2Event_xjal(this.train);
		}

	}	

	// --- Named elements map methods ---------

	@Override
	public String getNameOf( Agent object ){
		// Embedded blocks are matched by identity; any other agent falls through to the
		// superclass.
		if( object == processBlock )    return "processBlock";
		if( object == enterBlock1 )    return "enterBlock1";
		if( object == enterBlock2 )    return "enterBlock2";
		return super.getNameOf( object );
	}

	@Override
	public String getNameOf( AgentList<?> objects ){
		return super.getNameOf( objects );
	}

	// ---- Static statements for creating nested agents ----
	

	public Delay<T> processBlock;
	/**
	 * Called from instantiateBaseStructure_xjal; the delay is configured later, in create().
	 */
	private Delay<T> createProcessBlock() {
		return new CoupleDelay(this, this.getEngine(), this, null);
	}
	/**
	 * Manual mode keeps each train in the delay until stopDelay is called for it, as
	 * coupleWaitingTrains does. maximumCapacity keeps the capacity value from limiting how many
	 * trains wait. Every other setting takes its default.
	 */
	private static void configureDelay( Delay delay ){
		// Mode
		delay.type = Delay.MANUAL;
		delay.capacity = delay._capacity_DefaultValue_xjal();
		delay.maximumCapacity = true;
		
		//behavior
		delay.entityLocation = delay._entityLocation_DefaultValue_xjal();
		delay.pushProtocol = delay._pushProtocol_DefaultValue_xjal();
				
		delay.restoreEntityLocationOnExit = delay._restoreEntityLocationOnExit_DefaultValue_xjal();
				
		//Statistics
		delay.forceStatisticsCollection = delay._forceStatisticsCollection_DefaultValue_xjal();
			
	}	
	/**
	 * Must follow configureDelay, as it does in create(), so the block is built with those
	 * settings.
	 */
	private static void createDelay( Delay delay ){
		delay.create();
	}
	
	public PlainTransfer<T> enterBlock1;
	/**
	 * Transfer that carries in1 traffic into processBlock.
	 */
	private PlainTransfer<T> createEnterBlock1() {
		return new CoupleExitTransfer(this, this.getEngine(), this, null);
	}
	private static void setupEnterBlock1(){};

	private static void createTransfer( PlainTransfer transfer ){
		transfer.create();
	}



	public PlainTransfer<T> enterBlock2;
	/**
	 * Transfer that carries in2 traffic into processBlock.
	 */
	private PlainTransfer<T> createEnterBlock2() {
		return new CoupleTransfer(this, this.getEngine(), this, null);
	}
	private static void setupEnterBlock2(){};

	private static void createTransferAlt( PlainTransfer transfer ){
		transfer.create();
	}

	
	/**
	 * Only runs the onExit hook; the train itself is not moved here.
	 */
	void exitTrain(T train) {
		    onExit(train);
		  }
	
	/**
	 * A timeout of 0 makes the handling a separate event at the current model time, run after the
	 * event in progress.
	 */
	void scheduleProcess1(T train) {
		create_Process1Event(0, train);
	}
	
	
	void scheduleProcess2(T train) {
		create_Process2Event(0, train);
	}
	
	/**
	 * Tries to pair the newest train on side num with a waiting train on the other side. For num
	 * == 1 the newcomer is the last of waitingTrains1, just added by on_Process1Event_xjal, and
	 * waitingTrains2 is scanned oldest first. Any other num takes the else branch with the roles
	 * swapped. At most one pair is made per call; when nothing couples, the newcomer simply stays
	 * queued.
	 */
	private void coupleWaitingTrains(int num) {
	    if (num == 1) {
	      T t1 = waitingTrains1.getLast();
	      // Each removal from the lists is followed at once by return, so the loop never advances
	      // over a changed list.
	      for (T t2 : waitingTrains2) {
	        // When mergeTrains returns true, all cars of t2 are already in t1, so t1 survives as
	        // the coupled train and t2 is empty.
	        if (mergeTrains(t1, t2)) {
	          waitingTrains1.remove(t1);
	          waitingTrains2.remove(t2);
	          // stopDelay releases the merged train; the delay's exit callback runs onExit once,
	          // before the train moves on through out.
	          processBlock.stopDelay(t1);
	          // The emptied t2 is taken out of the delay rather than released through out, then
	          // deleted.
	          processBlock.remove(t2);
	          t2.deleteSelf();
	          return;
	        }
	      }
	    } else {
	      // Here t2 is the newcomer and t1 is searched for, but the result is the same: t1 keeps
	      // the cars and is released, t2 is removed and deleted.
	      T t2 = waitingTrains2.getLast();
	      for (T t1 : waitingTrains1) {
	        if (mergeTrains(t1, t2)) {
	          waitingTrains1.remove(t1);
	          waitingTrains2.remove(t2);
	          processBlock.stopDelay(t1);
	          processBlock.remove(t2);
	          t2.deleteSelf();
	          return;
	        }
	      }
	    }
	  }
	 
	
	// --- Object string conversion ---------

	@Override
	public String toString(){
		// Builds a multi-line summary: name and block type, the three ports, then each waiting
		// list's size followed by its trains on indented lines.
		StringBuffer sb = new StringBuffer();
		sb.append( getFullName() ).append( ": " );
		sb.append( "TrainCouple" );
		sb.append( "\n" );

		sb.append( "Trains entered at (1): " ).append( in1 ).append( '\n' );
		sb.append( "Trains entered at (2): " ).append( in2 ).append( '\n' );
		sb.append( "Trains exited: " ).append( out ).append( '\n' );
		
		sb.append( "Trains waiting at (1): " ).append(waitingTrains1.size()).append('\n');
		for(Agent a: waitingTrains1) {
			sb.append("  ").append(a).append('\n');
		}
		sb.append( "Trains waiting at (2): " ).append(waitingTrains2.size()).append('\n');
		for(Agent a: waitingTrains2) {
			sb.append("  ").append(a).append('\n');
		}
		

		return sb.toString();
	}
	

	/**
	 * Couples t2 to an end of t1 and moves every car of t2 into t1, keeping cars in coupling
	 * order. The end pairs are tried in a fixed order: t1 front to t2 front, t1 front to t2 back,
	 * t1 back to t2 front, t1 back to t2 back. The first tryCoupleTo that succeeds decides the
	 * layout; if none does, false is returned and no car is moved.
	 */
	private boolean mergeTrains(T t1, T t2) {
	    // find a car of t2 that can be coupled to an end car of t1
	    TrainExtension ext1 = TrainExtensions.getTrainExtension(t1);
	    TrainExtension ext2 = TrainExtensions.getTrainExtension(t2);
	    Agent f1 = ext1.getFirst();
	    Agent l1 = ext1.getLast();
	    Agent f2 = ext2.getFirst();
	    Agent l2 = ext2.getLast();
	    RailCarExtension fe1 = CarExtensions.getExtension(f1);
	    RailCarExtension le1 = CarExtensions.getExtension(l1);
	    RailCarExtension fe2 = CarExtensions.getExtension(f2);
	    RailCarExtension le2 = CarExtensions.getExtension(l2);
	    boolean ins;
	    // Front to front: cars leave t2 from its front and each goes to t1's front, so t2 ends up
	    // reversed ahead of t1. Example: with t1 = A,B and t2 = C,D,E and A coupled to C, t1
	    // becomes C,A,B, then D,C,A,B, then E,D,C,A,B, with C next to A.
	    if (fe1.tryCoupleTo(f2)) {
	      ins = true;
	      // With one car, first and last are the same car, so a coupling at the first end does not
	      // say which side the new cars go; coupledInFrontOfOnlyCar decides, and false sends them
	      // to the back instead.
	      if (f1 == l1) {
	        ins = coupledInFrontOfOnlyCar(t1);
	      }
	      while (!ext2.isEmpty()) {
	        Agent car = ext2.removeFirstCar();
	        if (ins) {
	          ext1.addFirstCar(car);
	        } else {
	          ext1.addLastCar(car);
	        }
	      }
	      return true;
	    }
	    // Front of t1 to back of t2: cars leave t2 from its back and go to t1's front, so t2 keeps
	    // its order. Example: A,B and C,D,E with A coupled to E gives E,A,B, then D,E,A,B, then
	    // C,D,E,A,B.
	    if (fe1.tryCoupleTo(l2)) {
	      ins = true;
	      if (f1 == l1) {
	        ins = coupledInFrontOfOnlyCar(t1);
	      }
	      while (!ext2.isEmpty()) {
	        Agent car = ext2.removeLastCar();
	        if (ins) {
	          ext1.addFirstCar(car);
	        } else {
	          ext1.addLastCar(car);
	        }
	      }
	      return true;
	    }
	    // Back of t1 to front of t2: t2 is appended in order, so A,B with C,D,E gives A,B,C,D,E.
	    if (le1.tryCoupleTo(f2)) {
	      while (!ext2.isEmpty()) {
	        ext1.addLastCar(ext2.removeFirstCar());
	      }
	      return true;
	    }
	    // Back to back: t2 is appended from its back, so A,B with C,D,E gives A,B,E,D,C, with E
	    // next to B.
	    if (le1.tryCoupleTo(l2)) {
	      while (!ext2.isEmpty()) {
	        ext1.addLastCar(ext2.removeLastCar());
	      }
	      return true;
	    }
	    return false;
	  }
	
	
	/**
	 * Index 0 is the oldest train waiting at in1; LinkedList.get throws IndexOutOfBoundsException
	 * for i outside 0 to size1() - 1.
	 */
	public T get1(int i) {
		  return waitingTrains1.get(i);
		}
	
	/**
	 * Index 0 is the oldest train waiting at in2; the valid range is 0 to size2() - 1.
	 */
	public T get2(int i) {
		  return waitingTrains2.get(i);
		}
	
	
	/**
	 * Also shown on the icon by textSize3 (id 22).
	 */
	public int size1() {
	    return waitingTrains1.size();
	  }
	
	/**
	 * Also shown on the icon by textSize2 (id 21).
	 */
	public int size2() {
	    return waitingTrains2.size();
	  }
	
	
	/**
	 * For a one-car train whose car has just been coupled, decides whether the new cars go in
	 * front of it. inEq is true when the car's orientation matches the train's. inIsCoupled is
	 * true when the car has a coupled car on the side getCoupledCar(true) reads. The result is
	 * true exactly when the two flags agree. It reads coupling state after tryCoupleTo succeeded
	 * in mergeTrains, so it must stay after that call.
	 */
	private boolean coupledInFrontOfOnlyCar(Agent train) {
	    TrainExtension extension;
	    // Only mergeTrains calls this, and only when the first and last car are the same, so more
	    // than one car is reported as an internal error.
	    if ((extension = TrainExtensions.getTrainExtension(train)).size() > 1) {
	      error("INTERNAL ERROR: coupledInFrontOfOnlyCar() called for a train with more than 1 car");
	    }
	    Agent car = extension.getFirst();
	    RailCarExtension rc = CarExtensions.getExtension(car);
	    boolean inEq = (extension.getOrientation(true) == rc.getOrientation(true));
	    boolean inIsCoupled = (rc.getCoupledCar(true) != null);
	    if ((inEq && inIsCoupled) || (!inEq && !inIsCoupled)) {
	      return true;
	    }
	    return false;
	  }
	
	

/**
	 * Returns the InPort of enterBlock1 for its out port, or null if the given port is neither
	 * the out port of this block nor handled by processBlock.
	 *
	 * @param outPort an output port
	 * @return InPort of enterBlock1, or null
	 */
	public InPort getInPort(Port<?, ?> outPort) {
		if (outPort == out) {
			return enterBlock1.getInPort(enterBlock1.out);
		}
		// The result of processBlock.getInPort serves only as a test of whether it recognises
		// outPort; both accepted cases answer with the same port.
		if (processBlock.getInPort(outPort) != null) {
			return enterBlock1.getInPort(enterBlock1.out);
		}
		return null;
	}
	

	

	// ---- Presentation definition ----
	
		
	@Override
	@AnyLogicInternalCodegenAPI
	public boolean isPublicPresentationDefined(){
		return super.isPublicPresentationDefined();
	}

	/**
	 * Outline of an 8 by 8 square, relative to the position of lowerPolyline.
	 */
	@AnyLogicInternalCodegenAPI
	private static double[] polylineXs(){
		return new double[] { 0,8,8,0 };
	}

	@AnyLogicInternalCodegenAPI
	private static double[] polylineYs(){
		return new double[] { 0,0,8,8 };
	}

	@AnyLogicInternalCodegenAPI
	private static double[] polylineZeros(){
		return new double[] { 0,0,0,0 };
	}
	/**
	 * The same square again, for upperPolyline.
	 */
	@AnyLogicInternalCodegenAPI
	private static double[] polylineXsAlt(){
		return new double[] { 0,8,8,0 };
	}

	@AnyLogicInternalCodegenAPI
	private static double[] polylineYsAlt(){
		return new double[] { 0,0,8,8 };
	}

	@AnyLogicInternalCodegenAPI
	private static double[] polylineZerosAlt(){
		return new double[] { 0,0,0,0 };
	}

	/**
	 * Fonts for the icon texts; the aliases below share this one 8-point instance.
	 */
	@AnyLogicInternalCodegenAPI
	private static Font smallFont = new Font( "SansSerif", Font.PLAIN, 8 );
	@AnyLogicInternalCodegenAPI
	private static Font smallFontIn2 = smallFont;
	@AnyLogicInternalCodegenAPI
	private static Font smallFontIn1 = smallFont;
	@AnyLogicInternalCodegenAPI
	private static Font titleFont = new Font( "SansSerif", Font.BOLD, 14 );
	@AnyLogicInternalCodegenAPI
	private static Font sizeFont2 = smallFont;
	@AnyLogicInternalCodegenAPI
	private static Font sizeFont3 = smallFont;
	/**
	 * Bold 16-point font shared by the three section labels of the class view.
	 */
	@AnyLogicInternalCodegenAPI
	private static Font parametersFont = new Font( "SansSerif", Font.BOLD, 16 );
	@AnyLogicInternalCodegenAPI
	private static Font functionsFont = parametersFont;
	@AnyLogicInternalCodegenAPI
	private static Font variablesFont = parametersFont;



	@Override
	@AnyLogicInternalCodegenAPI
	public boolean onShapeClick( int id, int polyPointIndex, double x, double y ){

		// Clicks on the click-sensitive area (id 9) are consumed here; every other id goes to the
		// superclass.
		switch( id ){
		case 9: return true; 
		default:
			return super.onShapeClick( id, polyPointIndex, x, y );
		}
	}
	
	
	
	
	
	@Override
	@AnyLogicInternalCodegenAPI
	public String getNameOfShape( int id ){
		// A shape id is described across this switch and the getShape* switches below. An id
		// changed in one must be changed in all, as well as in the id constants and in the
		// iconGroup list in create().
		switch( id ){
		case 3: return "textOutCount";
		case 4: return "textInCount2";
		case 5: return "line2";
		case 6: return "line3";
		case 7: return "line4";
		case 8: return "textInCount1";
		case 9: return "clickSensitiveArea";
		case 10: return "line5";
		case 11: return "line7";
		case 12: return "line8";
		case 13: return "line10";
		case 14: return "oval2";
		case 15: return "oval1";
		case 17: return "line9";

		case 20: return "line12";
		case 21: return "textSize2";
		case 22: return "textSize3";
		}
		return super.getNameOfShape( id );
	}
	@Override
	@AnyLogicInternalCodegenAPI
	public ShapeType getShapeType( int id ){
		switch( id ){
		case 3: return SHAPE_TEXT;
		case 4: return SHAPE_TEXT;
		case 5: return SHAPE_LINE;
		case 6: return SHAPE_LINE;
		case 7: return SHAPE_LINE;
		case 8: return SHAPE_TEXT;
		case 9: return SHAPE_ROUNDED_RECTANGLE;
		case 10: return SHAPE_LINE;
		case 11: return SHAPE_LINE;
		case 12: return SHAPE_LINE;
		case 13: return SHAPE_LINE;
		case 14: return SHAPE_OVAL;
		case 15: return SHAPE_OVAL;
		case 17: return SHAPE_LINE;

		case 20: return SHAPE_LINE;
		case 21: return SHAPE_TEXT;
		case 22: return SHAPE_TEXT;
		}
		return super.getShapeType( id );
	}
	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeX( int id, int polyPointIndex ){
		// x and y are the shape's anchor in block coordinates; polyPointIndex is not used for
		// these shapes.
		switch( id ){
		case 3: return 286;
		case 4: return 253;
		case 5: return 270;
		case 6: return 266;
		case 7: return 277;
		case 8: return 253;
		case 9: return 255;
		case 10: return 277;
		case 11: return 278;
		case 12: return 281;
		case 13: return 284;
		case 14: return 270;
		case 15: return 270;
		case 17: return 261;

		case 20: return 261;
		case 21: return 259;
		case 22: return 259;
		}
		return super.getShapeX( id, polyPointIndex );
	}
	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeY( int id, int polyPointIndex ){
		switch( id ){
		case 3: return -294;
		case 4: return -274;
		case 5: return -294;
		case 6: return -290;
		case 7: return -302;
		case 8: return -314;
		case 9: return -310;
		case 10: return -298;
		case 11: return -303;
		case 12: return -303;
		case 13: return -303;
		case 14: return -280;
		case 15: return -300;
		case 17: return -284;

		case 20: return -304;
		case 21: return -274;
		case 22: return -314;
		}
		return super.getShapeY( id, polyPointIndex );
	}
	@Override
	@AnyLogicInternalCodegenAPI
	public Color getShapeLineColor( int id, int polyPointIndex ){
		switch( id ){
		case 5: return UtilitiesColor.maroon;
		case 6: return UtilitiesColor.maroon;
		case 7: return UtilitiesColor.maroon;
		// The click area is outlined in red only while highlighted is set. Otherwise it
		// has no outline.
		case 9: if(highlighted) return UtilitiesColor.red ;else return null;
		case 10: return UtilitiesColor.maroon;
		case 11: return UtilitiesColor.maroon;
		case 12: return UtilitiesColor.maroon;
		case 13: return UtilitiesColor.maroon;
		case 14: return UtilitiesColor.maroon;
		case 15: return UtilitiesColor.maroon;
		case 17: return UtilitiesColor.maroon;

		case 20: return UtilitiesColor.maroon;
		}
		return super.getShapeLineColor( id, polyPointIndex );
	}
	@Override
	@AnyLogicInternalCodegenAPI
	public Color getShapeFillColor( int id, int polyPointIndex ){
		// Text shapes take their color from the fill color: royal blue for the flow counters,
		// green for the queue sizes.
		switch( id ){
		case 3: return UtilitiesColor.royalBlue;
		case 4: return UtilitiesColor.royalBlue;
		case 8: return UtilitiesColor.royalBlue;
		case 14: return UtilitiesColor.white;
		case 15: return UtilitiesColor.white;
		case 21: return UtilitiesColor.green;
		case 22: return UtilitiesColor.green;
		}
		return super.getShapeFillColor( id, polyPointIndex );
	}
	@Override
	@AnyLogicInternalCodegenAPI
	public LineStyle getShapeLineStyle( int id, int polyPointIndex ){
		switch( id ){
		case 5: return LINE_STYLE_SOLID;
		case 6: return LINE_STYLE_SOLID;
		case 7: return LINE_STYLE_SOLID;
		case 9: return LINE_STYLE_SOLID;
		case 10: return LINE_STYLE_SOLID;
		case 11: return LINE_STYLE_SOLID;
		case 12: return LINE_STYLE_SOLID;
		case 13: return LINE_STYLE_SOLID;
		case 14: return LINE_STYLE_SOLID;
		case 15: return LINE_STYLE_SOLID;
		case 17: return LINE_STYLE_SOLID;

		case 20: return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle( id, polyPointIndex );
	}
	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeLineWidth( int id, int polyPointIndex ){
		switch( id ){
		case 5: return 2;
		case 6: return 2;
		case 9: return 2;
		}
		return super.getShapeLineWidth( id, polyPointIndex );
	}
	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeLineDx( int id, int polyPointIndex ){
		// Line end offsets from the anchor. For example, line2 (id 5) runs from (270, -294) to
		// (270, -286).
		switch( id ){
		case 5: return 0;
		case 6: return 8;
		case 7: return 8;
		case 10: return 8;
		case 11: return 0;
		case 12: return 0;
		case 13: return 0;
		case 17: return 0;

		case 20: return 0;
		}
		return super.getShapeLineDx( id, polyPointIndex );
	}
	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeLineDy( int id, int polyPointIndex ){
		switch( id ){
		case 5: return 8;
		case 6: return 0;
		case 7: return 0;
		case 10: return 0;
		case 11: return 6;
		case 12: return 6;
		case 13: return 6;
		case 17: return 8;

		case 20: return 8;
		}
		return super.getShapeLineDy( id, polyPointIndex );
	}
	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeWidth( int id, int polyPointIndex ){
		switch( id ){
		// The click area is 30 by 40 with rounded corners of radius 5; the two ovals are 6 by 6.
		case 9: return 30;
		case 14: return 6;
		case 15: return 6;
		}
		return super.getShapeWidth( id, polyPointIndex );
	}
	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeHeight( int id, int polyPointIndex ){
		switch( id ){
		case 9: return 40;
		case 14: return 6;
		case 15: return 6;
		}
		return super.getShapeHeight( id, polyPointIndex );
	}
	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeRadiusX( int id, int polyPointIndex ){
		switch( id ){
		case 9: return 5;
		case 14: return 3;
		case 15: return 3;
		}
		return super.getShapeRadiusX( id, polyPointIndex );
	}
	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeRadiusY( int id, int polyPointIndex ){
		switch( id ){
		case 9: return 5;
		// The ovals take their vertical radius from the horizontal one, 3, so they stay circles.
		case 14: return getShapeRadiusX( id, polyPointIndex );
		case 15: return getShapeRadiusX( id, polyPointIndex );
		}
		return super.getShapeRadiusY( id, polyPointIndex );
	}
	@Override
	@AnyLogicInternalCodegenAPI
	public Object getShapeText( int id, int polyPointIndex ){
		// Id 3 counts trains leaving processBlock; ids 4 and 8 count entries at in2 and in1; ids
		// 21 and 22 show how many trains wait at in2 and in1.
		switch( id ){
		case 3: return format(processBlock.out.count()) ;
		case 4: return format(enterBlock2.in.count()) ;
		case 8: return format(enterBlock1.in.count()) ;
		case 21: return format(waitingTrains2.size()) ;
		case 22: return format(waitingTrains1.size()) ;
		}
		return super.getShapeText( id, polyPointIndex );
	}
	@Override
	@AnyLogicInternalCodegenAPI
	public Font getShapeFont( int id, int polyPointIndex ){
		switch( id ){
		case 3: return smallFont;
		case 4: return smallFontIn2;
		case 8: return smallFontIn1;
		case 21: return sizeFont2;
		case 22: return sizeFont3;
		}
		return super.getShapeFont( id, polyPointIndex );
	}
	@Override
	@AnyLogicInternalCodegenAPI
	public TextAlignment getShapeTextAlignment( int id, int polyPointIndex ){
		switch( id ){
		case 3: return ALIGNMENT_LEFT;
		case 4: return ALIGNMENT_RIGHT;
		case 8: return ALIGNMENT_RIGHT;
		case 21: return ALIGNMENT_LEFT;
		case 22: return ALIGNMENT_LEFT;
		}
		return super.getShapeTextAlignment( id, polyPointIndex );
	}


	/**
	 * Gold while any train waits at in2, white when waitingTrains2 is empty.
	 */
	@AnyLogicInternalCodegenAPI
	void updateFillForIn2( ShapeRectangle shape ){
		shape.setFillColor(
			waitingTrains2.isEmpty() ? UtilitiesColor.white : UtilitiesColor.gold
	    );
	}

	/**
	 * Gold while any train waits at in1, white when waitingTrains1 is empty.
	 */
	@AnyLogicInternalCodegenAPI
	void updateFillForIn1( ShapeRectangle shape ){
		shape.setFillColor(
			waitingTrains1.isEmpty() ? UtilitiesColor.white : UtilitiesColor.gold
	    );
	}
	
	/**
	 * Red outline while processBlock's output port reports an error; null removes the outline.
	 */
	@AnyLogicInternalCodegenAPI
	void updateErrorOval( ShapeOval shape ){
		shape.setLineColor(
				processBlock.out.isError() ? UtilitiesColor.red : null
	    );
	}
	/**
	 * Builds the persistent shapes. Both constructors call it before the ports exist, and
	 * createGroup needs the flowchart shapes made here. The flowchart header, box and title start
	 * hidden.
	 */
	@AnyLogicInternalCodegenAPI
	private void createShapes(){
		
		// The two rectangles sit at y -284 and -304, on the in2 and in1 sides of the icon; each
		// has a polyline square 3 units to its left.
		lowerRectangle = new CoupleBar(this,SHAPE_DRAW_2D,true,261,-284,0,0,null,UtilitiesColor.gold,5,8,10,1,LINE_STYLE_SOLID);
		lowerPolyline = new ShapePolyLine(SHAPE_DRAW_2D,true,258,-284,0,UtilitiesColor.maroon,null,4, polylineXs(), polylineYs(), polylineZeros(), false,10,1,LINE_STYLE_SOLID);
		upperRectangle = new CoupleBody(this,SHAPE_DRAW_2D,true,261,-304,0,0,null,UtilitiesColor.gold,5,8,10,1,LINE_STYLE_SOLID);
		upperPolyline = new ShapePolyLine(SHAPE_DRAW_2D,true,258,-304,0,UtilitiesColor.maroon,null,4, polylineXsAlt(), polylineYsAlt(), polylineZerosAlt(), false,10,1,LINE_STYLE_SOLID);
		flowchartHeader = new ShapeRoundedRectangle(true,-350,-190,0,null,UtilitiesColor.maroon,310,30,10,1,LINE_STYLE_SOLID);
		flowchartHeader.setVisible(false);
		flowchartBox = new ShapeRoundedRectangle(true,-350,-190,0,UtilitiesColor.black,groupFillColor,310,280,10,1,LINE_STYLE_SOLID);
		flowchartBox.setVisible(false);
		flowchartTitle = new ShapeText(SHAPE_DRAW_2D,true,-340,-184,0,0,UtilitiesColor.white,"Flowchart",titleFont,ALIGNMENT_LEFT);
		flowchartTitle.setVisible(false);
		parametersLabel = new ShapeText(SHAPE_DRAW_2D,false,70,60,0,0,UtilitiesColor.gray,"Parameters",parametersFont,ALIGNMENT_LEFT);
		functionsLabel = new ShapeText(SHAPE_DRAW_2D,false,670,60,0,0,UtilitiesColor.gray,"Functions",functionsFont,ALIGNMENT_LEFT);
		variablesLabel = new ShapeText(SHAPE_DRAW_2D,false,370,60,0,0,UtilitiesColor.gray,"Variables",variablesFont,ALIGNMENT_LEFT);
		// Circle at (290, -300), the position where drawPorts places out.
		portError1 = new CoupleOval(this,SHAPE_DRAW_2D,true,290,-300,0,0,null,null,7.5,7.5,10,2,LINE_STYLE_SOLID);

	}

	/**
	 * Must run after createShapes, because the array takes the flowchart shape objects as they
	 * exist at this moment.
	 */
	@AnyLogicInternalCodegenAPI
	private void createGroup(){
		flowchartGroup = new ShapeGroup(this,SHAPE_DRAW_2D,false,450,-190,0,0,new Object[]{
			flowchartHeader,
			flowchartBox,
			flowchartTitle,
		});
		flowchartGroup.setVisible(false);
	}

		
		
	
	
	
	/**
	 * Ids of persistent shapes, matching the cases of getPersistentShape.
	 */
	@AnyLogicInternalCodegenAPI
	private static int rectangleShapeId = 2;
	@AnyLogicInternalCodegenAPI
	private static int polylineId = 16;
	@AnyLogicInternalCodegenAPI
	private static int rectangle1Id = 18;
	@AnyLogicInternalCodegenAPI
	private static int polyline1Id = 19;
	@AnyLogicInternalCodegenAPI
	private static int flowchartHeaderId = 23;
	@AnyLogicInternalCodegenAPI
	private static int flowchartBoxId = 24;
	@AnyLogicInternalCodegenAPI
	private static int flowchartTextId = 25;
	@AnyLogicInternalCodegenAPI
	private static int groupId = 26;
	@AnyLogicInternalCodegenAPI
	private static int parametersLabelId = 27;
	
	@AnyLogicInternalCodegenAPI
	private static int functionsLabelId = 28;
	@AnyLogicInternalCodegenAPI
	private static int variablesLabelId = 29;
	@AnyLogicInternalCodegenAPI
	private static int portErrorId = 30;


	@AnyLogicInternalCodegenAPI
	private static int spareShapeId = 31;
	

	/**
	 * Translucent fill, alpha 109 of 255, used by flowchartBox.
	 */
	private static Color groupFillColor = new Color( 255, 215, 0, 109 ) ;

	
	/**
	 * Ids of shapes described only through the getShape* switches; create() passes these numbers
	 * to iconGroup.
	 */
	private static int outCountTextId = 3;
	private static int inCount2TextId = 4;
	private static int line2Id = 5;
	private static int line3Id = 6;
	private static int line4Id = 7;
	private static int inCount1TextId = 8;
	private static int line7Id = 11;
	private static int line8Id = 12;
	private static int line10Id = 13;
	private static int oval2Id = 14;
	private static int oval1Id = 15;

	private static int line9Id = 17;

	private static int line12Id = 20;
	private static int size2TextId = 21;
	private static int size3TextId = 22;
	
	private static int line5Id = 10;
	private static int clickAreaId = 9;
	private ShapeRectangle lowerRectangle;
	private ShapePolyLine lowerPolyline;
	private ShapeRectangle upperRectangle;
	private ShapePolyLine upperPolyline;
	private ShapeRoundedRectangle flowchartHeader;
	private ShapeRoundedRectangle flowchartBox;
	private ShapeText flowchartTitle;
	
	private ShapeGroup flowchartGroup;
	private ShapeText parametersLabel;
	private ShapeText functionsLabel;
	private ShapeText variablesLabel;
	
	private ShapeOval portError1;

	// ---- Anylogic method for getting access to persistent and group shapes ----
	@Override
	@AnyLogicInternalCodegenAPI
	public Object getPersistentShape( int id ){
		// The ids match the static constants above; unknown ids go to the superclass.
		switch( id ){
		case 18: return upperRectangle;
		case 19: return upperPolyline;

		case 23: return flowchartHeader;
		case 24: return flowchartBox;
		case 25: return flowchartTitle;
		case 26: return flowchartGroup;
		case 27: return parametersLabel;
		case 28: return functionsLabel;
		case 29: return variablesLabel;
		case 2: return lowerRectangle;
		case 16: return lowerPolyline;
		case 30: return portError1;
		}
		return super.getPersistentShape( id );
	}

	// --- Anylogic method for reverse getting shape id by shape ---------
	@Override
	@AnyLogicInternalCodegenAPI
	public String getNameOfShape_xjal( Object shape ){
		// Checks each persistent shape in turn and returns the first name found. An exception
		// during the checks yields null rather than the superclass answer.
		if( shape == null )
			return null;
		try{
			String name;

			if( (name = checkNameOfShape_xjal( shape, lowerRectangle, "rectangle" )) != null )
				return name;

			if( (name = checkNameOfShape_xjal( shape, lowerPolyline, "polyline" )) != null )
				return name;

			if( (name = checkNameOfShape_xjal( shape, upperRectangle, "rectangle1" )) != null )
				return name;

			if( (name = checkNameOfShape_xjal( shape, upperPolyline, "polyline1" )) != null )
				return name;

			if( (name = checkNameOfShape_xjal( shape, flowchartHeader, "roundRectangle1" )) != null )
				return name;

			if( (name = checkNameOfShape_xjal( shape, flowchartBox, "roundRectangle" )) != null )
				return name;

			if( (name = checkNameOfShape_xjal( shape, flowchartTitle, "text16" )) != null )
				return name;

			if( (name = checkNameOfShape_xjal( shape, flowchartGroup, "group10" )) != null )
				return name;

			if( (name = checkNameOfShape_xjal( shape, parametersLabel, "ParametersLabel" )) != null )
				return name;

			if( (name = checkNameOfShape_xjal( shape, functionsLabel, "FunctionsLabel" )) != null )
				return name;

			if( (name = checkNameOfShape_xjal( shape, variablesLabel, "VariablesLabel" )) != null )
				return name;
			
			if( (name = checkNameOfShape_xjal( shape, portError1, "portError1" )) != null )
				return name;
		}catch( Exception e ){
			return null;
		}

		return super.getNameOfShape_xjal( shape );
	}

	/**
	 * drawModelElements passes asItem and topLevel in the other order; the result is the same
	 * because the condition treats both flags alike. Ports are drawn unless the block is both top
	 * level and drawn as an item.
	 */
	@AnyLogicInternalCodegenAPI
	private void drawPorts( Panel panel, Graphics2D g, boolean topLevel, boolean asItem ){
		if( !topLevel || !asItem ){
			// Positions match those tested in addInspectPorts: in2 at (250, -280), out at (290,
			// -300), in1 at (250, -300).
			drawPort( panel, g, 250, -280, -30, 10, null, in2 );
			drawPort( panel, g, 290, -300, 0, -10, null, out );
			drawPort( panel, g, 250, -300, -30, -10, null, in1 );
		}
	}

	
	/**
	 * Drawn only on the class view (asItem false), at y 100, 120 and 140 in the Parameters column.
	 */
	@AnyLogicInternalCodegenAPI
	private void drawParameters( Panel panel, Graphics2D g, boolean asItem ){
		if( !asItem ) drawParameter( panel, g, 100, 100, 10, 0, "onEnter1", null, 4096 );
		if( !asItem ) drawParameter( panel, g, 100, 120, 10, 0, "onEnter2", null, 4096 );
		if( !asItem ) drawParameter( panel, g, 100, 140, 10, 0, "onExit", null, 4096 );
	}

	

	/**
	 * Positions match addInspectVariables, so a click on a drawn variable opens its inspect
	 * window.
	 */
	@AnyLogicInternalCodegenAPI
	private void drawVariables( Panel panel, Graphics2D g, boolean asItem ){
		if( !asItem ) drawPlainVariable( panel, g, 400, 100, 10, 0, "NEW", NEW, true );
		if( !asItem ) drawPlainVariable( panel, g, 400, 120, 10, 0, "ENTITY1", ENTITY1, true );
		if( !asItem ) drawPlainVariable( panel, g, 400, 140, 10, 0, "ENTITY2", ENTITY2, true );
	}

	/**
	 * The Functions column is at x 700, with size1 and size2 at y 100 and 120 and get1 and get2
	 * below them.
	 */
	@AnyLogicInternalCodegenAPI
	private void drawFunctions( Panel panel, Graphics2D g, boolean asItem ){
		if( !asItem ) drawFunction( panel, g, 700, 140, 10, 0, "get1" );
		if( !asItem ) drawFunction( panel, g, 700, 160, 10, 0, "get2" );
		if( !asItem ) drawFunction( panel, g, 700, 100, 10, 0, "size1" );
		if( !asItem ) drawFunction( panel, g, 700, 120, 10, 0, "size2" );
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void drawModelElements( Panel panel, Graphics2D g, boolean asItem, boolean topLevel ){
		// The superclass always receives topLevel true, whatever was passed in.
		super.drawModelElements( panel, g, asItem, true );
		drawPorts( panel, g, asItem, topLevel );
		drawParameters( panel, g, asItem );
		drawVariables( panel, g, asItem );
		drawFunctions( panel, g, asItem );
	}

	/**
	 * Adds an inspect window at the first drawn variable whose area contains the click and returns
	 * true; returns false if none does.
	 */
	@AnyLogicInternalCodegenAPI
	private boolean addInspectVariables( Panel panel, double x, double y, boolean asItem ){
		if( !asItem && modelElementContains( x, y, 400, 100 ) ){
			panel.addInspect( 400, 100, this, "NEW" );
			return true;
		}

		if( !asItem && modelElementContains( x, y, 400, 120 ) ){
			panel.addInspect( 400, 120, this, "ENTITY1" );
			return true;
		}

		if( !asItem && modelElementContains( x, y, 400, 140 ) ){
			panel.addInspect( 400, 140, this, "ENTITY2" );
			return true;
		}

		return false;
	}

	@AnyLogicInternalCodegenAPI
	private boolean addInspectPorts( Panel panel, double x, double y, boolean topLevel, boolean asItem ){
		if( !topLevel || !asItem ){
			if( modelElementContains( x, y, 250, -280 ) ){
				panel.addInspect( 250, -280, this, "in2" );
				return true;
			}

			if( modelElementContains( x, y, 290, -300 ) ){
				panel.addInspect( 290, -300, this, "out" );
				return true;
			}

			if( modelElementContains( x, y, 250, -300 ) ){
				panel.addInspect( 250, -300, this, "in1" );
				return true;
			}
		}

		return false;
	}



	@Override
	@AnyLogicInternalCodegenAPI
	public boolean onClickModelAt( Panel panel, double x, double y, int mouseButtonType, boolean asItem, boolean topLevel ){
		// Variables are checked before ports, and the first handler that claims the click ends the
		// search. Only an unclaimed click reaches the superclass, again with topLevel true.
		boolean onClick = false;

		if( !onClick )
			onClick = addInspectVariables( panel, x, y, asItem );

		if( !onClick )
			onClick = addInspectPorts( panel, x, y, topLevel, asItem );

		if( onClick )
			return true;

		return super.onClickModelAt( panel, x, y, mouseButtonType, asItem, true );
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public String getNameOf( Port<?, ?> port ){
		if( port == in2 ) return "in2";
		if( port == out ) return "out";
		if( port == in1 ) return "in1";
		return super.getNameOf( port );
	}

	// ---- Constructors ----

	/**
	 * For internal use only. Constructs a new agent.
	 */
	public TrainCouple( Engine _xjal_engine,Agent _xjal_owner,AgentList<? extends TrainCouple> population ){
		// Shapes are created before the ports. Sub-blocks are built here only when
		// isTopLevelClass_xjal accepts TrainCouple.class.
		super( _xjal_engine,_xjal_owner,population );
		createShapes();
		
		in2 = new Port( this );
		out = new Port( this );
		in1 = new Port( this );

		

		if( isTopLevelClass_xjal( TrainCouple.class ) )
			instantiateBaseStructure_xjal();
	}

	/**
	 * For internal use only.
	 */
	@Override
	@AnyLogicInternalCodegenAPI
	public void onOwnerChanged_xjal(){
		super.onOwnerChanged_xjal();
	}

	  
	
	@Override
	@AnyLogicInternalCodegenAPI
	public void instantiateBaseStructure_xjal(){
		// The three sub-blocks must exist before create() configures, maps and connects them.
		super.instantiateBaseStructure_xjal();
		processBlock = createProcessBlock();
		enterBlock1 = createEnterBlock1();
		enterBlock2 = createEnterBlock2();
	}

	@AnyLogicInternalCodegenAPI
	private static void afterBaseStructure(){};

	/**
	 * Creates shapes and ports only; processBlock and the transfer blocks stay null until
	 * instantiateBaseStructure_xjal runs.
	 */
	public TrainCouple(){
		createShapes();
		
		in2 = new Port( this );
		out = new Port( this );
		in1 = new Port( this );

	}

	// ---- Create, start fas methods -----------------------------

	/**
	 * For internal use only. Called when this module is creating.
	 */
	@Override
	@AnyLogicInternalCodegenAPI
	public void create(){
		// Order matters here. The groups use shapes made in the constructor, the delay is
		// configured before its own create(), and ports are mapped and connected only after the
		// blocks exist.
		super.create();


		createGroup();
		presentationGroup.initialize_xjal(false, false, new Object[]{
			flowchartGroup,
			parametersLabel,
			functionsLabel,
			variablesLabel,
		});

		// persistent shapes are passed as objects, the others by id
		iconGroup.initialize_xjal(true, true, new Object[]{
			lowerRectangle,
			outCountTextId,
			inCount2TextId,
			line2Id,
			line3Id,
			line4Id,
			inCount1TextId,
			clickAreaId,
			line5Id,
			line7Id,
			line8Id,
			line10Id,
			oval2Id,
			oval1Id,
			lowerPolyline,
			line9Id,
			upperRectangle,
			upperPolyline,
			line12Id,
			size2TextId,
			size3TextId,
			portError1,
		});

		// configureDelay must come before createDelay so the delay is built in manual mode.
		Delay delay = processBlock;
			configureDelay( delay );
		createDelay( delay );

		PlainTransfer transfer = enterBlock1;
		createTransfer( transfer );

		PlainTransfer transferAlt = enterBlock2;
		createTransferAlt( transferAlt );
		
		// The outer ports forward to the inner blocks: out to processBlock's output, in1 and in2
		// to the transfer inputs.
		out.map( processBlock.out );
		in1.map( enterBlock1.in );
		in2.map( enterBlock2.in );
		
		// Both transfers feed the single delay input, so trains from either side wait in the same
		// processBlock.
		enterBlock1.out.connect( processBlock.in );
		enterBlock2.out.connect( processBlock.in );

		setupInitialConditions_xjal( TrainCouple.class );


		if( isTopLevelClass_xjal( TrainCouple.class ) )
			onCreate();
	}

	
	/**
	 * For internal use only. Called when this module is starting. 
	 */
	@Override
	@AnyLogicInternalCodegenAPI
	public void start(){
		// Sub-blocks start after the block itself, in the order they were created.
		super.start();
		processBlock.start();
		enterBlock1.start();
		enterBlock2.start();

		if( isTopLevelClass_xjal( TrainCouple.class ) )
			onStartup();
	}

	
	@Override
	@AnyLogicInternalCodegenAPI
	public void setupPlainVariables_xjal(){
		super.setupPlainVariables_xjal();


	}

	@AnyLogicInternalCodegenAPI
	private static void afterPlainVariables(){};

	//---------------------------------------------------------
	// Nested agent traversal
	//---------------------------------------------------------
	@Override
	public List<Object> getEmbeddedObjects(){
		// The superclass may return null, so a new list is made before the three sub-blocks are
		// added.
		List<Object> ret = super.getEmbeddedObjects();
		if( ret == null )
			ret = new LinkedList<Object>();

		ret.add( processBlock );
		ret.add( enterBlock1 );
		ret.add( enterBlock2 );

		return ret;
	}


	@Override
	public AgentList<? extends TrainCouple> getPopulation(){
		return (AgentList<? extends TrainCouple>)super.getPopulation();
	}

	@Override
	public List<? extends TrainCouple> agentsInRange( double distance ){
		return (List<? extends TrainCouple>)super.agentsInRange( distance );
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void onDestroy(){
		// Ports are destroyed first, then the sub-blocks, then the superclass part.
		in2.onDestroy();
		out.onDestroy();
		in1.onDestroy();
		processBlock.onDestroy();
		enterBlock1.onDestroy();
		enterBlock2.onDestroy();
		super.onDestroy();
	}

}
