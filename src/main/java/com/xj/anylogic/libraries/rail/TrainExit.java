/*
 * Models the end of a rail line, where each arriving train runs through an embedded Delay held in
 * processBlock before leaving the block. The constructors build the shapes and the two ports, and
 * the public constructor also builds processBlock when TrainExit is the top-level class. create()
 * sets the delay's defaults, creates it and maps the block's in and out ports onto the delay's
 * ports; start() and onDestroy() then pass on to the delay. detachTrain snapshots a train's cars
 * and their orientation, decouples and disposes every car extension, and re-couples the cars
 * logically in the same order. The icon mixes shape objects with integer-ID shapes that the
 * getShape switch methods describe.
 */
package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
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
import com.xj.anylogic.libraries.processmodeling.ResourceCompatibleBlock;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.LinkedList;
import java.util.List;

/**
 * рельсовая станция-завершение. Включает в себя delay-блок для моделирования вывода транспорта из имитируемой зоны.
 */
public class TrainExit<T extends Agent> extends RailBlock_xjal implements ResourceCompatibleBlock {

   /**
    * Empty hook that detachTrain and detachTrainCars call once the moving-train check has passed,
    * while every car is still coupled into the train; a subclass can override it to act on the
    * whole train before it is taken apart.
    */
   public void onEnter(T train) {

   }

   /**
    * Embedded delay that carries every train through this block; it is null until
    * instantiateBaseStructure_xjal runs, and count, getInPort, create, start, onDestroy and the
    * icon texts all dereference it.
    */
   public
       Delay<T>
       processBlock;

   /** Returns the number of trains that entered the embedded process block. **/
   public long count() {
      // Counts at the delay's input, so a train counts as soon as it enters the delay: with 3
      // trains entered and 1 still delayed the result is 3.
      return processBlock.in.count();
   }

   /**
    * Outer port that create() maps onto processBlock.out; it is drawn and hit-tested at (240,
    * -250).
    */
   public Port <Object, Object> out;

   /**
    * Outer port that create() maps onto processBlock.in; it is drawn and hit-tested at (200,
    * -250).
    */
   public Port <Object, Object> in;

   @AnyLogicInternalCodegenAPI
   private static final long serialVersionUID = -9211935278741197996L;


   /**
    * Adds nothing to the superclass reset; the delay's own defaults are applied separately by
    * applyDelayDefaults during create().
    */
   @Override
   public void setParametersToDefaultValues() {

      super.setParametersToDefaultValues();


   }

   /**
    * Builds the same TrainExitDelay that instantiateBaseStructure_xjal assigns to processBlock,
    * passing this block twice and null as the last argument; the result is returned and not
    * stored.
    */
   private Delay<T> createProcessBlock() {

      return new TrainExitDelay(this, getEngine(), this, null);
   }

   /**
    * Copies each delay setting from the delay's own default-value method, except maximumCapacity,
    * which is forced to true; create() calls this before createDelay so the delay is created with
    * these values.
    */
   private static void applyDelayDefaults(Delay d) {

      d.type = d._type_DefaultValue_xjal();
      d.capacity = d._capacity_DefaultValue_xjal();
      d.maximumCapacity = true;
      d.entityLocation = d._entityLocation_DefaultValue_xjal();
      d.pushProtocol = d._pushProtocol_DefaultValue_xjal();
      d.restoreEntityLocationOnExit = d._restoreEntityLocationOnExit_DefaultValue_xjal();
      d.forceStatisticsCollection = d._forceStatisticsCollection_DefaultValue_xjal();


   }

   /**
    * Separate step so create() can run it only after applyDelayDefaults has filled in the delay's
    * settings.
    */
   private static void createDelay(Delay d) {

      d.create();

   }

   static double zeroValue() {
      return 0;
   }

   /**
    * Compares by identity, so only this block's own processBlock instance is reported by the name
    * "processBlock"; every other agent is named by the superclass.
    */
   @Override
   public String getNameOf(Agent agent) {

      if (agent == processBlock) {
         return "processBlock";
      }

      return super.getNameOf(agent);
   }

   @Override
   public String getNameOf(AgentList<?> list) {

      return super.getNameOf(list);
   }

   /**
    * Identity checks map the two port fields to "out" and "in"; any other port, including the
    * delay's own ports, is named by the superclass.
    */
   @Override
   @AnyLogicInternalCodegenAPI
   public String getNameOf(Port<?, ?> port) {

      if (port == out) {
         return "out";
      }

      if (port == in) {
         return "in";
      }

      return super.getNameOf(port);
   }

   /**
    * Hit-tests a click against the two port positions, out at (240, -250) before in at (200,
    * -250), so a point inside both areas opens the out inspection; the positions match drawPorts
    * and onClickModelAt.
    */
   @AnyLogicInternalCodegenAPI
   private boolean checkInspectAt(Panel p, double x, double y, boolean clickPresentation, boolean clickSimulation) {

      // With both flags set, no hit test is made and false is returned at once.
      if (clickPresentation && clickSimulation) {
         return false;
      }

      if (modelElementContains(x, y, 240, -250)) {
         p.addInspect(240, -250, this, "out");
         return true;
      }

      if (modelElementContains(x, y, 200, -250)) {
         p.addInspect(200, -250, this, "in");
         return true;
      }

      return false;
   }


   /**
    * Removes a stopped train's cars and puts them back together. Step one snapshots each car and
    * an orientation flag, step two empties the train by decoupling and disposing every car
    * extension, and step three re-couples the cars in the same order and appends them back to the
    * train. The snapshot must come first, because once the removal loop has run, getCar no longer
    * gives the cars.
    */
   void detachTrain(T train) {

      final TrainExtension trainExtension = TrainExtensions.getTrainExtension(train);
      // The train is highlighted before error is raised, so the moving train is marked in the
      // animation when the error is reported.
      if (trainExtension.isMoving())  {
         // We are detaching a train from the track. A moving agent cannot be detached: means a bug in simulation
         trainExtension.highlight(true);
         error("INTERNAL ERROR: A moving train cannot be removed from a rail yard");
      }

      // onEnter sees the train while it is still whole, before any car is decoupled or disposed.
      onEnter(train);

      // The arrays are sized to the current train length; an empty train gives length 0, so all
      // three loops do nothing.
      final int lengthOfTrain = trainExtension.size();

      final Agent[] carsOfTrain = new Agent[lengthOfTrain];
      final boolean[] outOrientations = new boolean[lengthOfTrain];

      for (int index = 0; index < lengthOfTrain; index++)  {

         final Agent car = trainExtension.getCar(index);
         final RailCarExtension carExtension = CarExtensions.getExtension(car);
         carsOfTrain[index] = car;

         // For the head car of a multi-car train the flag is true when nothing is coupled at its
         // true end, meaning that end faces outward; a lone car takes the train's recorded
         // only-car orientation instead.
         if (index == 0) {
            if (lengthOfTrain == 1) {
               outOrientations[index] = trainExtension.isOrientedAsOnlyCar();
            }
            else {
               outOrientations[index] = carExtension.getCoupledCar(true) == null;
            }
         }
         else  {
            // For a later car the flag is true when its true end is the one coupled to the car
            // before it; for cars A, B, C with B's true end on A, outOrientations[1] is true.
            outOrientations[index] = carExtension.getCoupledCar(true) == trainExtension.getCar(index - 1);
         }
      }

      // removeFirstCar shortens the train each pass, so the loop ends when every car has been
      // taken off.
      while (!trainExtension.isEmpty())  {

         final Agent railVehicle = trainExtension.removeFirstCar();
         final RailCarExtension carExtension = CarExtensions.getExtension(railVehicle);

         // Each end is decoupled only when getCoupledCar reports a neighbour there.
         if (carExtension.getCoupledCar(true) != null)
            carExtension.decoupleAt(true);

         if (carExtension.getCoupledCar(false) != null)
            carExtension.decoupleAt(false);

         // After dispose, the re-coupling loop fetches each car's extension again through
         // CarExtensions.getExtension instead of reusing the disposed one.
         carExtension.dispose();
      }

      // Re-couple the cars in their original order and orientation
      for (int index = 0; index < lengthOfTrain; index++)  {

         final Agent railVehicle = carsOfTrain[index];
         final RailCarExtension carExtension = CarExtensions.getExtension(railVehicle);

         // The head car has no predecessor, so coupling starts at index 1. Tracing A, B: with
         // outOrientations = {true, true}, B is coupled at its true end to A at A's false end
         // (!true), which is the end of A that faced B, since A's true end was free.
         if (index > 0)  {
            carExtension.coupleLogically(outOrientations[index],
                carsOfTrain[index - 1], !outOrientations[index - 1]);
         }

         // Appending in index order restores the original car sequence inside the train.
         trainExtension.addLastCar(railVehicle);
      }
      // addLastCar made a lone car oriented as the train; its recorded orientation is restored.
      if (lengthOfTrain == 1)
         trainExtension.setOrientedAsOnlyCar(outOrientations[0]);
   }


   /**
    * Produces two lines, "<full name>: TrainExit" and then "Trains exited: " followed by count(),
    * which is the delay's input counter.
    */
   @Override
   public String toString() {
      StringBuffer result = new StringBuffer();

      result.append(getFullName()).append(": TrainExit\n");

      result.append("Trains exited: ").append(count());

      return result.toString();
   }

   /**
    * Runs the same snapshot, removal and re-coupling steps as detachTrain, except that a one-car
    * train does not get its isOrientedAsOnlyCar value restored after addLastCar.
    */
   private void detachTrainCars(T train) {

      final TrainExtension trainExtension = TrainExtensions.getTrainExtension(train);
      if (trainExtension.isMoving())  {
         // We are detaching a train from the track. A moving agent cannot be detached: means a bug in simulation
         trainExtension.highlight(true);
         error("INTERNAL ERROR: A moving train cannot be removed from a rail yard");
      }

      onEnter(train);

      final int lengthOfTrain = trainExtension.size();

      final Agent[] carsOfTrain = new Agent[lengthOfTrain];
      final boolean[] outOrientations = new boolean[lengthOfTrain];

      // The orientation flags follow the same rule as in detachTrain: the head car is judged by a
      // free true end, and a later car by whether its true end holds its predecessor.
      for (int index = 0; index < lengthOfTrain; index++)  {

         final Agent car = trainExtension.getCar(index);
         final RailCarExtension carExtension = CarExtensions.getExtension(car);
         carsOfTrain[index] = car;

         if (index == 0) {
            if (lengthOfTrain == 1) {
               outOrientations[index] = trainExtension.isOrientedAsOnlyCar();
            }
            else {
               outOrientations[index] = carExtension.getCoupledCar(true) == null;
            }
         }
         else  {
            outOrientations[index] = carExtension.getCoupledCar(true) == trainExtension.getCar(index - 1);
         }
      }

      // The snapshot arrays are filled before this loop empties the train, and they are the only
      // source of cars for the re-coupling loop below.
      while (!trainExtension.isEmpty())  {

         final Agent railVehicle = trainExtension.removeFirstCar();
         final RailCarExtension carExtension = CarExtensions.getExtension(railVehicle);

         if (carExtension.getCoupledCar(true) != null)
            carExtension.decoupleAt(true);

         if (carExtension.getCoupledCar(false) != null)
            carExtension.decoupleAt(false);

         carExtension.dispose();
      }

      // The first car is only appended; each later car is coupled logically to its predecessor
      // before it is appended.
      for (int index = 0; index < lengthOfTrain; index++)  {

         final Agent railVehicle = carsOfTrain[index];
         final RailCarExtension carExtension = CarExtensions.getExtension(railVehicle);

         if (index > 0)  {
            carExtension.coupleLogically(outOrientations[index],
                carsOfTrain[index - 1], !outOrientations[index - 1]);
         }

         trainExtension.addLastCar(railVehicle);
      }
   }

   /** Returns the in port the embedded process block gives for its out port if the supplied port
    *  is this block's out port or a port the process block recognizes, otherwise returns null.
    */
   public InPort getInPort(Port<?, ?> port) {

      // Both matches give the same answer, which is built from processBlock.out and not from the
      // supplied port.
      if (port == out || processBlock.getInPort(port) != null){
         return processBlock.getInPort(processBlock.out);
      }else{
         return null;
      }
   }

   @AnyLogicInternalCodegenAPI
   private static short flags = 0;

   @AnyLogicInternalCodegenAPI
   private static Font inCountFont;

   /**
    * A chained assignment makes inCountFont and outCountFont refer to one shared 8-point SansSerif
    * Font; inCountFont is null until this initializer runs.
    */
   @AnyLogicInternalCodegenAPI
   private static Font outCountFont = inCountFont = new Font("SansSerif", Font.PLAIN, 8);

   @AnyLogicInternalCodegenAPI
   private static Font flowchartFont = new Font("SansSerif", Font.BOLD, 14);

   @AnyLogicInternalCodegenAPI
   private static Font parametersFont;

   /**
    * The same chained form makes parametersFont and functionsFont share one 16-point bold
    * SansSerif Font.
    */
   @AnyLogicInternalCodegenAPI
   private static Font functionsFont = parametersFont = new Font("SansSerif", Font.BOLD, 16);

   /**
    * The second argument makes the int an ARGB value with its own alpha; this colour fills
    * flowchartBackground.
    */
   private static Color panelFillColor = new Color(1845483264, true);

   /**
    * Integer IDs for the icon shapes; the getShape switch methods use the same numbers as literal
    * case labels, so changing a value here also needs the matching cases changed (textInId 2 is
    * case 2 in getShapeText, which returns processBlock.in.count()).
    */
   private static int textInId = 2;
   private static int clickAreaId = 3;
   private static int line3Id = 4;
   private static int poly1Id = 5;
   private static int textOutId = 6;

   /**
    * ID 7 is case 7 in getPersistentShape, which returns the polyline object.
    */
   @AnyLogicInternalCodegenAPI
   private static int polylineId = 7;

   @AnyLogicInternalCodegenAPI
   private static int rectangleId = 8;
   private static int line11Id = 9;
   private static int line12Id = 10;
   private static int line13Id = 11;
   private static int line14Id = 12;
   private static int line15Id = 13;
   private static int line9Id = 14;
   private static int line10Id = 15;
   private static int line16Id = 16;

   /**
    * IDs 17 to 20 are the getPersistentShape cases for the outline, background, title and their
    * group.
    */
   @AnyLogicInternalCodegenAPI
   private static int flowchartOutlineId = 17;

   @AnyLogicInternalCodegenAPI
   private static int flowchartBackgroundId = 18;

   @AnyLogicInternalCodegenAPI
   private static int flowchartTitleId = 19;

   @AnyLogicInternalCodegenAPI
   private static int flowchartGroupId = 20;

   @AnyLogicInternalCodegenAPI
   private static int parametersLabelId = 21;

   @AnyLogicInternalCodegenAPI
   private static int functionsLabelId = 22;

   @AnyLogicInternalCodegenAPI
   private static int errorPortId = 23;

   @AnyLogicInternalCodegenAPI
   private static int spareId = 24;

   /**
    * Vertex offsets for shape 5, for which getShapeNPoints returns 3: (0,0), (0,8), (5,4), a
    * triangle whose tip points to +x. The getShapePoints methods return these static arrays
    * directly, so every instance shares them.
    */
   @AnyLogicInternalCodegenAPI
   private static double[] pointsDx = defaultPointsDx();

   @AnyLogicInternalCodegenAPI
   private static double[] pointsDy = defaultPointsDy();

   /**
    * Persistent icon shapes, built by createShapes in both constructors and returned by
    * getPersistentShape through their IDs.
    */
   private ShapePolyLine polyline;
   private ShapeRectangle rectangle;
   private ShapeRoundedRectangle flowchartOutline;
   private ShapeRoundedRectangle flowchartBackground;
   private ShapeText flowchartTitle;
   private ShapeGroup flowchartGroup;
   private ShapeText parametersLabel;
   private ShapeText functionsLabel;
   private ShapeOval errorPort;

   @AnyLogicInternalCodegenAPI
   private static double[] defaultPointsDx() {
      return new double[]{
          0, 0, 5};
   }

   @AnyLogicInternalCodegenAPI
   private static double[] defaultPointsDy() {
      return new double[]{
          0, 8, 4};
   }

   /**
    * Same values as the literal point arrays given to the polyline in createShapes: a 4 by 14
    * outline through (0,0), (4,0), (4,14), (0,14); the Dz array keeps every point at z 0.
    */
   @AnyLogicInternalCodegenAPI
   private static double[] polylinePointsDx() {
      return new double[]{
          0, 4, 4, 0};
   }

   @AnyLogicInternalCodegenAPI
   private static double[] polylinePointsDy() {
      return new double[]{
          0, 0, 14, 14};
   }

   @AnyLogicInternalCodegenAPI
   private static double[] polylinePointsDz() {
      return new double[]{
          0, 0, 0, 0};
   }

   /**
    * White while no train has entered the delay (count() is 0) and gold from the first entry on;
    * the rectangle to recolour is passed in.
    */
   @AnyLogicInternalCodegenAPI
   void updateRectangleFill(ShapeRectangle e) {
      e.setFillColor(count() == 0 ? UtilitiesColor.white : UtilitiesColor.gold);
   }

   /**
    * Gives the oval a red line while processBlock.out reports an error, and a null line colour
    * otherwise.
    */
   @AnyLogicInternalCodegenAPI
   void updateOvalLine(ShapeOval e) {
      e.setLineColor(processBlock.out.isError() ? UtilitiesColor.red : null);
   }

   /**
    * Builds every object-backed shape; both constructors call it before the ports are created, and
    * create() later places these shapes into the presentation and icon groups.
    */
   @AnyLogicInternalCodegenAPI
   private void createShapes() {

      polyline = new ShapePolyLine(SHAPE_DRAW_2D, true, 220, -257, 0, UtilitiesColor.black, null, 4, new double[]{
          0, 4, 4, 0}, new double[]{
          0, 0, 14, 14
      }, new double[]{
          0, 0, 0, 0
      }, false, 10, 2, LINE_STYLE_SOLID);

      // Built through TrainExitRectangle with this block passed in; it starts with a gold fill at
      // (206, -252), size 15 by 4.
      rectangle = new TrainExitRectangle(this, SHAPE_DRAW_2D, true, 206, -252, 0, 0, null, UtilitiesColor.gold, 15, 4, 10, 1, LINE_STYLE_SOLID);

      // The three flowchart shapes start hidden, and the group built around them is hidden as
      // well.
      flowchartOutline = new ShapeRoundedRectangle(true, -350, -190, 0, null, UtilitiesColor.maroon, 250, 30, 10, 1, LINE_STYLE_SOLID);
      flowchartOutline.setVisible(false);

      flowchartBackground = new ShapeRoundedRectangle(true, -350, -190, 0, UtilitiesColor.black, panelFillColor, 250, 230, 10, 1, LINE_STYLE_SOLID);
      flowchartBackground.setVisible(false);

      flowchartTitle = new ShapeText(SHAPE_DRAW_2D, true, -340, -184, 0, 0, UtilitiesColor.white, "Flowchart", flowchartFont, ALIGNMENT_LEFT);
      flowchartTitle.setVisible(false);

      parametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70, 60, 0, 0, UtilitiesColor.gray, "Parameters", parametersFont, ALIGNMENT_LEFT);

      functionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 370, 60, 0, 0, UtilitiesColor.gray, "Functions", functionsFont, ALIGNMENT_LEFT);

      // Placed at (240, -250), the same point as the out port, so its red outline from
      // updateOvalLine shows at that port.
      errorPort = new TrainExitOval(this, SHAPE_DRAW_2D, true, 240, -250, 0, 0, null, null, 7.5, 7.5, 10, 2, LINE_STYLE_SOLID);
   }

   /**
    * The three flowchart shapes must already exist, so createShapes has to run before this; the
    * group sits at (450, -140) and starts hidden.
    */
   @AnyLogicInternalCodegenAPI
   private void createFlowchartGroup() {
      flowchartGroup = new ShapeGroup(this, SHAPE_DRAW_2D, false, 450, -140, 0, 0, new Object[]{
          flowchartOutline,
          flowchartBackground,
          flowchartTitle
      });
      flowchartGroup.setVisible(false);
   }

   /**
    * Only object-backed shapes are answered here; IDs 2 to 6 and 9 to 16 have no object and are
    * described by the getShape switch methods, and every other ID goes to the superclass.
    */
   @Override
   @AnyLogicInternalCodegenAPI
   public Object getPersistentShape(int eShapeId) {

      switch (eShapeId) {

         case 7:
            return polyline;

         case 8:
            return rectangle;

         case 17:
            return flowchartOutline;

         case 18:
            return flowchartBackground;

         case 19:
            return flowchartTitle;

         case 20:
            return flowchartGroup;

         case 21:
            return parametersLabel;

         case 22:
            return functionsLabel;

         case 23:
            return errorPort;

         default:
            return super.getPersistentShape(eShapeId);
      }
   }

   /**
    * A null shape gives null before any check is made. The checks run in a fixed order against
    * each field, and the names returned differ from the field names (rectangle is "rectangle1",
    * flowchartTitle is "text16"). An exception from any check returns null rather than passing on
    * to the superclass.
    */
   @Override
   @AnyLogicInternalCodegenAPI
   public String getNameOfShape_xjal(Object shape) {

      if (shape == null) {
         return null;
      }

      try {
         String name;

         if ((name = checkNameOfShape_xjal(shape, polyline, "polyline")) != null) {
            return name;
         }

         if ((name = checkNameOfShape_xjal(shape, rectangle, "rectangle1")) != null) {
            return name;
         }

         if ((name = checkNameOfShape_xjal(shape, flowchartOutline, "roundRectangle1")) != null) {
            return name;
         }

         if ((name = checkNameOfShape_xjal(shape, flowchartBackground, "roundRectangle")) != null) {
            return name;
         }

         if ((name = checkNameOfShape_xjal(shape, flowchartTitle, "text16")) != null) {
            return name;
         }

         if ((name = checkNameOfShape_xjal(shape, flowchartGroup, "group10")) != null) {
            return name;
         }

         if ((name = checkNameOfShape_xjal(shape, parametersLabel, "ParametersLabel")) != null) {
            return name;
         }

         if ((name = checkNameOfShape_xjal(shape, functionsLabel, "FunctionsLabel")) != null) {
            return name;
         }

         if ((name = checkNameOfShape_xjal(shape, errorPort, "portError1")) != null) {
            return name;
         }
      } catch (Exception e) {
         return null;
      }

      return super.getNameOfShape_xjal(shape);
   }

   /**
    * Names only the ID-described shapes; the object-backed shapes are named through
    * getNameOfShape_xjal.
    */
   @Override
   @AnyLogicInternalCodegenAPI
   public String getNameOfShape(int eShapeId) {

      switch (eShapeId) {

         case 2:
            return "textInCount";

         case 3:
            return "clickSensitiveArea";

         case 4:
            return "line3";

         case 9:
            return "line11";

         case 10:
            return "line12";

         case 11:
            return "line13";

         case 12:
            return "line14";

         case 13:
            return "line15";

         case 14:
            return "line9";

         case 15:
            return "line10";

         case 16:
            return "line16";

         case 5:
            return "poly1";

         case 6:
            return "textOutCount";

         default:
            return super.getNameOfShape(eShapeId);
      }
   }

   /**
    * Types: 2 and 6 are texts, 3 is the rounded click area, 4 and 9 to 16 are lines, and 5 is the
    * triangle polyline.
    */
   @Override
   @AnyLogicInternalCodegenAPI
   public ShapeType getShapeType(int eShapeId) {

      switch (eShapeId) {
         case 2:
            return SHAPE_TEXT;

         case 3:
            return SHAPE_ROUNDED_RECTANGLE;

         case 4:
            return SHAPE_LINE;

         case 9:
            return SHAPE_LINE;

         case 10:
            return SHAPE_LINE;

         case 11:
            return SHAPE_LINE;

         case 12:
            return SHAPE_LINE;

         case 13:
            return SHAPE_LINE;

         case 14:
            return SHAPE_LINE;

         case 15:
            return SHAPE_LINE;

         case 16:
            return SHAPE_LINE;
         case 5:
            return SHAPE_POLYLINE;

         case 6:
            return SHAPE_TEXT;

         default:
            return super.getShapeType(eShapeId);
      }
   }

   /**
    * Paired with getShapeY: click area 3 starts at (205, -260) and, at 30 by 20, spans x 205 to
    * 235 and y -260 to -240, which covers the whole icon.
    */
   @Override
   @AnyLogicInternalCodegenAPI
   public double getShapeX(int eShapeId, int eShape) {

      switch (eShapeId) {

         case 2:
            return 210;

         case 3:
            return 205;

         case 4:
            return 226;

         case 9:
            return 206;

         case 10:
            return 209;

         case 11:
            return 212;

         case 12:
            return 215;

         case 13:
            return 218;

         case 14:
            return 205;

         case 15:
            return 205;

         case 16:
            return 221;

         case 5:
            return 231;

         case 6:
            return 230;

         default:
            return super.getShapeX(eShapeId, eShape);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public double getShapeY(int eShapeId, int eShape) {

      switch (eShapeId) {

         case 2:
            return -244;

         case 3:
            return -260;

         case 4:
            return -250;

         case 9:
            return -253;

         case 10:
            return -253;

         case 11:
            return -253;

         case 12:
            return -253;

         case 13:
            return -253;

         case 14:
            return -252;

         case 15:
            return -248;

         case 16:
            return -253;

         case 5:
            return -254;

         case 6:
            return -244;

         default:
            return super.getShapeY(eShapeId, eShape);
      }
   }

   /**
    * The click area has a red outline only while highlighted, and no line colour otherwise; the
    * triangle (5) has no outline and is drawn by its black fill alone.
    */
   @Override
   @AnyLogicInternalCodegenAPI
   public Color getShapeLineColor(int eShapeId, int eShape) {

      switch (eShapeId) {
         
         case 3:
            return highlighted ? UtilitiesColor.red : null;

         case 4:
            return UtilitiesColor.black;

         case 9:
            return UtilitiesColor.maroon;

         case 10:
            return UtilitiesColor.maroon;

         case 11:
            return UtilitiesColor.maroon;

         case 12:
            return UtilitiesColor.maroon;

         case 13:
            return UtilitiesColor.maroon;

         case 14:
            return UtilitiesColor.maroon;

         case 15:
            return UtilitiesColor.maroon;

         case 16:
            return UtilitiesColor.maroon;
         case 5:
            return null;

         default:
            return super.getShapeLineColor(eShapeId, eShape);
      }
   }

   /**
    * Only the triangle and the two count texts have a fill colour here.
    */
   @Override
   @AnyLogicInternalCodegenAPI
   public Color getShapeFillColor(int eShapeId, int eShape) {

      switch (eShapeId) {
         case 5:
            return UtilitiesColor.black;

         case 2:
            return UtilitiesColor.royalBlue;

         case 6:
            return UtilitiesColor.royalBlue;

         default:
            return super.getShapeFillColor(eShapeId, eShape);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public LineStyle getShapeLineStyle(int eShapeId, int eShape) {

      switch (eShapeId) {

         case 3:
            return LINE_STYLE_SOLID;

         case 4:
            return LINE_STYLE_SOLID;

         case 9:
            return LINE_STYLE_SOLID;

         case 10:
            return LINE_STYLE_SOLID;

         case 11:
            return LINE_STYLE_SOLID;

         case 12:
            return LINE_STYLE_SOLID;

         case 13:
            return LINE_STYLE_SOLID;

         case 14:
            return LINE_STYLE_SOLID;

         case 15:
            return LINE_STYLE_SOLID;

         case 16:
            return LINE_STYLE_SOLID;
         case 5:
            return LINE_STYLE_SOLID;

         default:
            return super.getShapeLineStyle(eShapeId, eShape);
      }
   }

   /**
    * Only the click area has its own width (2); every other shape takes the superclass value.
    */
   @Override
   @AnyLogicInternalCodegenAPI
   public double getShapeLineWidth(int eShapeId, int eShape) {

      switch (eShapeId) {
         case 3:
            return 2;

         default:
            return super.getShapeLineWidth(eShapeId, eShape);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public double getShapeLineDx(int eShapeId, int eShape) {

      switch (eShapeId) {

         case 4:
            return 6;

         case 9:
            return 0;

         case 10:
            return 0;

         case 11:
            return 0;

         case 12:
            return 0;

         case 13:
            return 0;

         case 14:
            return 17;

         case 15:
            return 17;

         case 16:
            return 0;

         default:
            return super.getShapeLineDx(eShapeId, eShape);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public double getShapeLineDy(int eShapeId, int eShape) {

      switch (eShapeId) {

         case 4:
            return 0;

         case 9:
            return 6;

         case 10:
            return 6;

         case 11:
            return 6;

         case 12:
            return 6;

         case 13:
            return 6;

         case 14:
            return 0;

         case 15:
            return 0;

         case 16:
            return 6;

         default:
            return super.getShapeLineDy(eShapeId, eShape);
      }
   }

   /**
    * Together with getShapeHeight and the radius methods, this sets shape 3 to a 30 by 20 rounded
    * rectangle with 5 by 5 corners.
    */
   @Override
   @AnyLogicInternalCodegenAPI
   public double getShapeWidth(int eShapeId, int eShape) {

      switch (eShapeId) {
         case 3:
            return 30;

         default:
            return super.getShapeWidth(eShapeId, eShape);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public double getShapeHeight(int eShapeId, int eShape) {

      switch (eShapeId) {
         case 3:
            return 20;

         default:
            return super.getShapeHeight(eShapeId, eShape);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public double getShapeRadiusX(int eShapeId, int eShape) {

      switch (eShapeId) {
         case 3:
            return 5;

         default:
            return super.getShapeRadiusX(eShapeId, eShape);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public double getShapeRadiusY(int eShapeId, int eShape) {

      switch (eShapeId) {
         case 3:
            return 5;

         default:
            return super.getShapeRadiusY(eShapeId, eShape);
      }
   }

   /**
    * Must match the length of pointsDx and pointsDy, which both hold 3 values.
    */
   @Override
   @AnyLogicInternalCodegenAPI
   public int getShapeNPoints(int eShapeId, int eShape) {

      switch (eShapeId) {
         case 5:
            return 3;

         default:
            return super.getShapeNPoints(eShapeId, eShape);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public double[] getShapePointsDx(int eShapeId, int eShape) {

      switch (eShapeId) {
         case 5:
            return pointsDx;

         default:
            return super.getShapePointsDx(eShapeId, eShape);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public double[] getShapePointsDy(int eShapeId, int eShape) {

      switch (eShapeId) {
         case 5:
            return pointsDy;

         default:
            return super.getShapePointsDy(eShapeId, eShape);
      }
   }

   /**
    * Read from the delay each time the shape is drawn: text 2 shows the entries at
    * processBlock.in, and text 6 shows the exits at processBlock.out.
    */
   @Override
   @AnyLogicInternalCodegenAPI
   public Object getShapeText(int eShapeId, int eShape) {

      switch (eShapeId) {
         case 2:
            return processBlock.in.count();

         case 6:
            return processBlock.out.count();

         default:
            return super.getShapeText(eShapeId, eShape);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public Font getShapeFont(int eShapeId, int eShape) {

      switch (eShapeId) {

         case 2:
            return inCountFont;

         case 6:
            return outCountFont;

         default:
            return super.getShapeFont(eShapeId, eShape);
      }
   }

   /**
    * Text 2 is right-aligned at x 210, so it grows leftward toward the in port at 200; text 6 is
    * left-aligned at x 230, so it grows rightward toward the out port at 240.
    */
   @Override
   @AnyLogicInternalCodegenAPI
   public TextAlignment getShapeTextAlignment(int eShapeId, int eShape) {

      switch (eShapeId) {

         case 2:
            return ALIGNMENT_RIGHT;

         case 6:
            return ALIGNMENT_LEFT;

         default:
            return super.getShapeTextAlignment(eShapeId, eShape);
      }
   }

   /**
    * A click inside area 3 is reported as handled; every other ID is handled by the superclass.
    */
   @Override
   @AnyLogicInternalCodegenAPI
   public boolean onShapeClick(int eShapeId, int eShape, double xc, double yc) {

      switch (eShapeId) {
         case 3:
            return true;

         default:
            return super.onShapeClick(eShapeId, eShape, xc, yc);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public boolean isPublicPresentationDefined() {
      return super.isPublicPresentationDefined();
   }

   /**
    * The superclass draws with animations suppressed. Ports are drawn unless both decorations and
    * animations are off, and the onEnter parameter and count function are drawn only when
    * decorations are on.
    */
   @Override
   @AnyLogicInternalCodegenAPI
   public void drawModelElements(Panel panel, Graphics2D gr, boolean dontDrawDecorations, boolean dontDrawAnimations) {

      super.drawModelElements(panel, gr, dontDrawDecorations, true);

      if (!dontDrawAnimations || !dontDrawDecorations) {
         drawPorts(panel, gr, dontDrawDecorations, dontDrawAnimations);
      }

      if (!dontDrawDecorations) {
         drawEnterParameter(panel, gr, dontDrawDecorations);
      }

      if (!dontDrawDecorations) {
         drawCountFunction(panel, gr, dontDrawDecorations);
      }
   }

   /**
    * These port coordinates must stay equal to those in checkInspectAt and onClickModelAt, or
    * clicks will miss the drawn ports.
    */
   @AnyLogicInternalCodegenAPI
   private void drawPorts(Panel p, Graphics2D gr, boolean dontDrawDecorations, boolean dontDrawAnimations) {

      if (dontDrawAnimations && dontDrawDecorations) {
         return;
      }

      drawPort(p, gr, 240, -250, 0, -10, null, out);

      drawPort(p, gr, 200, -250, -20, -10, null, in);
   }

   @AnyLogicInternalCodegenAPI
   private void drawEnterParameter(Panel p, Graphics2D gr, boolean dontDrawDecorations) {

      if (!dontDrawDecorations) {
         // Draws the onEnter parameter entry at (100, 100), level with the "count" function entry
         // at (400, 100).
         drawParameter(p, gr, 100, 100, 15, 0, "onEnter", null, 4096);
      }
   }

   @AnyLogicInternalCodegenAPI
   private void drawCountFunction(Panel p, Graphics2D gr, boolean dontDrawDecorations) {

      if (!dontDrawDecorations) {
         drawFunction(p, gr, 400, 100, 10, 0, "count");
      }
   }

   /**
    * Applies the same port hit test as checkInspectAt, with out taking precedence through else-if.
    * It runs only when the ports are drawn, and a miss falls through to the superclass with
    * animations suppressed, matching drawModelElements.
    */
   @Override
   @AnyLogicInternalCodegenAPI
   public boolean onClickModelAt(Panel p, double xc, double yc, int clickCount, boolean dontDrawDecorations, boolean dontDrawAnimations) {

      boolean handled = false;

      if (!dontDrawAnimations || !dontDrawDecorations) {

         if (modelElementContains(xc, yc, 240, -250)) {
            p.addInspect(240, -250, this, "out");
            handled = true;
         }
         else if (modelElementContains(xc, yc, 200, -250)) {
            p.addInspect(200, -250, this, "in");
            handled = true;
         }
      }

      if (handled) {
         return true;
      }

      return super.onClickModelAt(p, xc, yc, clickCount, dontDrawDecorations, true);
   }

   /**
    * Shapes first, then the ports; processBlock is built here only when isTopLevelClass_xjal
    * reports TrainExit.
    */
   public TrainExit(Engine engine, Agent owner, AgentList<? extends TrainExit> list) {
      super(engine, owner, list);

      createShapes();

      // The ports must exist before create() maps them onto the delay's ports.
      out = new Port(this);

      in = new Port(this);

      if (isTopLevelClass_xjal(TrainExit.class)) {
         instantiateBaseStructure_xjal();
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public void onOwnerChanged_xjal() {

      super.onOwnerChanged_xjal();

   }

   /**
    * The superclass structure is built first, and then the delay owned by this block.
    */
   @Override
   @AnyLogicInternalCodegenAPI
   public void instantiateBaseStructure_xjal() {

      super.instantiateBaseStructure_xjal();

      processBlock = new TrainExitDelay(this, getEngine(), this, null);

   }

   @AnyLogicInternalCodegenAPI
   private static void afterBaseStructure() {

   }

   /**
    * Builds shapes and ports but not processBlock, which stays null until
    * instantiateBaseStructure_xjal is called; create and start need it set.
    */
   public TrainExit() {
      super();

      createShapes();

      out = new Port(this);
      in = new Port(this);

   }

   /**
    * The order matters: groups are set up after super.create(), the delay gets its defaults before
    * it is created, and the ports are mapped only once the delay exists, followed by initial
    * conditions and then onCreate.
    */
   @Override
   @AnyLogicInternalCodegenAPI
   public void create() {

      super.create();

      // This builds the same group as createFlowchartGroup. It is rebuilt here after
      // super.create() and before the group is handed to presentationGroup.
      flowchartGroup = new ShapeGroup(this, SHAPE_DRAW_2D, false, 450, -140, 0, 0, new Object[]{
          flowchartOutline,
          flowchartBackground,
          flowchartTitle
      });
      flowchartGroup.setVisible(false);

      presentationGroup.initialize_xjal(false, false, new Object[]{
          flowchartGroup,
          parametersLabel,
          functionsLabel
      });

      // The list mixes autoboxed Integer IDs for the shapes described by the getShape switches
      // with the persistent shape objects polyline, rectangle and errorPort.
      iconGroup.initialize_xjal(true, true, new Object[]{textInId, clickAreaId, line3Id, poly1Id, textOutId, polyline, rectangle, line11Id, line12Id, line13Id, line14Id, line15Id, line9Id, line10Id, line16Id, errorPort});

      applyDelayDefaults(processBlock);

      createDelay(processBlock);

      // Mapping after createDelay links the outer ports to the delay's created ports.
      in.map((Port) processBlock.in);

      out.map((Port) processBlock.out);

      setupInitialConditions_xjal(TrainExit.class);

      if (isTopLevelClass_xjal(TrainExit.class)) {
         onCreate();
      }
   }

   /**
    * The delay starts after the superclass and before onStartup, which runs only when TrainExit is
    * the top-level class.
    */
   @Override
   @AnyLogicInternalCodegenAPI
   public void start() {

      super.start();

      processBlock.start();

      if (isTopLevelClass_xjal(TrainExit.class)) {
         onStartup();
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public void setupPlainVariables_xjal() {

      super.setupPlainVariables_xjal();

   }

   @AnyLogicInternalCodegenAPI
   private static void afterPlainVariables() {

   }

   /**
    * A null list from the superclass is replaced with a new LinkedList, so processBlock is always
    * added to the returned list.
    */
   @Override
   @SuppressWarnings({"rawtypes", "unchecked"})
   public List<Object> getEmbeddedObjects() {
      List<Object> eal = super.getEmbeddedObjects();

      if (eal == null) {
         eal = new LinkedList();
      }

      eal.add(processBlock);

      return eal;
   }

   @Override
   @SuppressWarnings({"unchecked"})
   public AgentList<? extends TrainExit> getPopulation() {

      return (AgentList<? extends TrainExit>) super.getPopulation();
   }

   @Override
   @SuppressWarnings("unchecked")
   public List<? extends TrainExit> agentsInRange(double x) {

      return (List<? extends TrainExit>) super.agentsInRange(x);
   }
   
   /**
    * The outer ports are torn down first, then the embedded delay, and the superclass last.
    */
   @Override
   @AnyLogicInternalCodegenAPI
   public void onDestroy() {

      out.onDestroy();

      in.onDestroy();

      processBlock.onDestroy();

      super.onDestroy();
   }

}
