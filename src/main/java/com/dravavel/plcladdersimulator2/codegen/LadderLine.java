/*
 * Keeps an ordered list of ladder elements placed in numbered rung slots and drives them. The
 * per-frame update reads and writes static fields on LandSpace. It consumes one-shot request
 * flags, inserts a block at the touched spot, and either copies a selected block's operands out
 * for a dialog or deletes it. It then lays elements out and clamps scrolling. The edit and delete
 * steps read selectedIndex, selectedX and selectedY, which selectAt, selectSubAt or a delete
 * request set beforehand. Each element after the first starts in the slot where the previous one
 * ends, and runFrom steps through the elements for the simulation, honouring jump and label flags.
 */
package com.dravavel.plcladdersimulator2.codegen;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.al;
import com.dravavel.plcladdersimulator2.LandSpace;
import com.dravavel.plcladdersimulator2.Sprite.LadderRung;
import com.dravavel.plcladdersimulator2.Sprite.SubBlockBase;
import com.dravavel.plcladdersimulator2.Sprite.compare.CompareRung;
import com.dravavel.plcladdersimulator2.Sprite.compare.GreaterEqualSprite;
import com.dravavel.plcladdersimulator2.Sprite.compare.GreaterThanRung;
import com.dravavel.plcladdersimulator2.Sprite.compare.LessEqualBlock;
import com.dravavel.plcladdersimulator2.Sprite.compare.LessThanBlock;
import com.dravavel.plcladdersimulator2.Sprite.compare.LimitSprite;
import com.dravavel.plcladdersimulator2.Sprite.compare.MaskedEqualBlock;
import com.dravavel.plcladdersimulator2.Sprite.compare.NotEqualSprite;
import com.dravavel.plcladdersimulator2.Sprite.immediate.ImmediateInputSprite;
import com.dravavel.plcladdersimulator2.Sprite.immediate.IomSprite;
import com.dravavel.plcladdersimulator2.Sprite.immediate.JumpSprite;
import com.dravavel.plcladdersimulator2.Sprite.immediate.LabelSprite;
import com.dravavel.plcladdersimulator2.Sprite.immediate.RefreshBlock;
import com.dravavel.plcladdersimulator2.Sprite.immediate.TempEndRung;
import com.dravavel.plcladdersimulator2.Sprite.logic.AndBlock;
import com.dravavel.plcladdersimulator2.Sprite.logic.BitShiftLeftSprite;
import com.dravavel.plcladdersimulator2.Sprite.logic.BitShiftRight;
import com.dravavel.plcladdersimulator2.Sprite.logic.NotBlock;
import com.dravavel.plcladdersimulator2.Sprite.logic.OrBlock;
import com.dravavel.plcladdersimulator2.Sprite.logic.RotateLeftBlock;
import com.dravavel.plcladdersimulator2.Sprite.logic.RotateRightSprite;
import com.dravavel.plcladdersimulator2.Sprite.logic.XorRung;
import com.dravavel.plcladdersimulator2.Sprite.math.AbsoluteBlock;
import com.dravavel.plcladdersimulator2.Sprite.math.AcosBlock;
import com.dravavel.plcladdersimulator2.Sprite.math.AddBlock;
import com.dravavel.plcladdersimulator2.Sprite.math.ArcSinBlock;
import com.dravavel.plcladdersimulator2.Sprite.math.ArcTanBlock;
import com.dravavel.plcladdersimulator2.Sprite.math.BcdConvertBlock;
import com.dravavel.plcladdersimulator2.Sprite.math.ConvertBcdBlock;
import com.dravavel.plcladdersimulator2.Sprite.math.CosineBlock;
import com.dravavel.plcladdersimulator2.Sprite.math.DecrementBlock;
import com.dravavel.plcladdersimulator2.Sprite.math.DegreesBlock;
import com.dravavel.plcladdersimulator2.Sprite.math.DivideSprite;
import com.dravavel.plcladdersimulator2.Sprite.math.IncrementSprite;
import com.dravavel.plcladdersimulator2.Sprite.math.LogBlock;
import com.dravavel.plcladdersimulator2.Sprite.math.MultiplyBlock;
import com.dravavel.plcladdersimulator2.Sprite.math.NaturalLogBlock;
import com.dravavel.plcladdersimulator2.Sprite.math.NegateBlock;
import com.dravavel.plcladdersimulator2.Sprite.math.PowerBlock;
import com.dravavel.plcladdersimulator2.Sprite.math.RadiansBlock;
import com.dravavel.plcladdersimulator2.Sprite.math.SineRung;
import com.dravavel.plcladdersimulator2.Sprite.math.SquareRootBlock;
import com.dravavel.plcladdersimulator2.Sprite.math.SubtractBlock;
import com.dravavel.plcladdersimulator2.Sprite.math.TangentBlock;
import com.dravavel.plcladdersimulator2.Sprite.sequencer.FillBlock;
import com.dravavel.plcladdersimulator2.Sprite.sequencer.MaskedMoveSprite;
import com.dravavel.plcladdersimulator2.Sprite.sequencer.ScaleBlock;
import com.dravavel.plcladdersimulator2.Sprite.sequencer.ScalingSprite;
import com.dravavel.plcladdersimulator2.Sprite.sequencer.SequencerBlock;
import com.dravavel.plcladdersimulator2.Sprite.sequencer.SequencerOutput;
import com.dravavel.plcladdersimulator2.Sprite.sequencer.SqlSequencerSprite;
import com.dravavel.plcladdersimulator2.Sprite.timer.CtudBlock;
import com.dravavel.plcladdersimulator2.Sprite.timer.TimerOffDelay;
import com.dravavel.plcladdersimulator2.draw.LabeledPoint;

public class LadderLine {
    /**
     * Atlas passed to the constructor of every element built in this class. Nothing else here
     * reads it, so all elements of one line share the same atlas.
     */
    TextureAtlas batch;
    /**
     * Position in elements of the element picked by the last selectAt or selectSubAt, or -1 after
     * a scan that found nothing. The delete branch of update can also overwrite it from
     * LandSpace.selectedLine. The edit, delete and label-release steps pass it straight to
     * elements.get, so they depend on it holding a valid position when they run.
     */
    int selectedIndex = -1;
    /**
     * First cell coordinate inside the picked element, cast from the x of the point that
     * getPointAt or getCornerPoint returns. It stays -1 when the touch picked a whole LEFT or
     * RIGHT block instead of a cell. The contact and coil edit cases copy it into
     * LandSpace.placedLine.
     */
    int selectedX = -1;
    /**
     * Second cell coordinate, taken from the y of the same point; -1 means no cell. The contact
     * and coil edit cases copy it into LandSpace.placedColumn, and the delete cases pass it with
     * selectedX to the element's clear, remove or toggle call.
     */
    int selectedY = -1;

    /**
     * Elements in display and execution order, top first. Layout chains positions from one element
     * to the next, the full-line test checks only the last one, and runFrom walks them by index,
     * so the order of this array is what every part of this class depends on.
     */
    Array<SubBlockBase> elements;

    /**
     * Starts with an empty line. Elements arrive later through addLoadedObject or the add step of
     * update.
     */
    public LadderLine(TextureAtlas batch) {
        this.batch = batch;
        this.elements = new Array<>();
    }


    /**
     * Guarded entry to relayoutFromSecond, which reads element 0 without checking, so on an empty
     * line this does nothing. With a single element the chained loop has no work either, and
     * element 0 keeps wherever it was placed.
     */
    private void relayout() {
        if (elements.size > 0) {
            relayoutFromSecond();
        }
    }
    /**
     * Chains positions down the line. Element 0 stays put, and each later element is repositioned
     * at the rung slot whose index is the previous element's end index. For example, if element 0
     * ends at slot 3, element 1 moves to slot 3; if that leaves element 1 ending at slot 7,
     * element 2 moves to slot 7. It must not be called on an empty line, because it reads element
     * 0 first.
     */
    private void relayoutFromSecond() {
        int lastIndex = elements.get(0).getEndIndex();
        for (int i = 1; i < elements.size; i++) {
            // Start position, end position and slot index all come from the same rung slot, so an
            // element is moved as a whole into that one slot.
            elements.get(i).reposition(LandSpace.rungSlots.get(lastIndex).getStartPos(), LandSpace.rungSlots.get(lastIndex).getEndPos(), lastIndex);
            // The end index is read only after reposition, so it reflects element i at its new
            // slot and not where it stood before. A change in element i's size therefore already
            // shifts element i + 1 in this same pass.
            lastIndex = elements.get(i).getEndIndex();
        }
    }
    /**
     * Moves element 0 to slot 0. The delete step calls this after removing the first element, so
     * the element that took its place starts at the top before relayout chains the rest below it.
     */
    private void relayoutFirst() {
        if (elements.size > 0) {
            elements.get(0).reposition(LandSpace.rungSlots.get(0).getStartPos(), LandSpace.rungSlots.get(0).getEndPos(), 0);
        }
    }

    /**
     * Calls onSelect on the element before returning its block type, so this getter also changes
     * the element's state. A second call with the same index runs onSelect again.
     */
    public LandSpace.SubObj getSubObject(int index) {
        elements.get(index).onSelect();
        return elements.get(index).blockType;
    }

    /**
     * Collects one entry per element. For each element, in order, a tab, the text returned by
     * describeValue and a newline are passed to c, and the toString of the al object is returned.
     * The index argument goes through unchanged as the first argument of every describeValue call,
     * with the element's position second and scrollY third. On an empty line nothing is passed to
     * c before toString.
     */
    public String describe(int index, float scrollY) {
        al stringBuilder = new al();
        int elementCount = elements.size;
        if (elementCount > 0) {
            for (int i = 0; i < elementCount; i++) {
                stringBuilder.c("\t");
                stringBuilder.c(elements.get(i).describeValue(index, i, scrollY));
                stringBuilder.c("\n");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Rebuilds one element from the load fields on LandSpace: loadObj picks the class, and
     * loadStartPos, loadEndPos and loadSlot give its position. The new element goes to the end of
     * the line and gets onDeselect, so loaded elements start unselected. No relayout runs here, so
     * the caller must give each element the slot where the one before it ends. A loadObj with no
     * case, such as NOTHING, adds nothing.
     */
    public void addLoadedObject() {
        // This type-to-class table must match the one in the add step of update. A type given a
        // case in only one of the two switches can be placed but not loaded, or loaded but not
        // placed.
        switch (LandSpace.loadObj) {
            // RUNG builds a LadderRung. This is the block type that selectAt resolves only to a
            // cell, never to the whole block.
            case RUNG:
                elements.add(new LadderRung(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                // size is declared in this first case and reused by every later case, since all
                // cases of one switch share a single block scope. Moving or deleting this case
                // would leave the later assignments to size without a declaration.
                int size = elements.size;
                // add appends, so the new element sits at size - 1. onDeselect is applied to it
                // and to no other element.
                elements.get(size - 1).onDeselect();
                break;
            // The comparison types map one-to-one: EQU to CompareRung, NEQ to NotEqualSprite, LES
            // to LessThanBlock, LEQ to LessEqualBlock, GRT to GreaterThanRung and GEQ to
            // GreaterEqualSprite. The edit step later reads the first operand of each of these
            // from column 13 of row 0.
            case EQU:
                elements.add(new CompareRung(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case NEQ:
                elements.add(new NotEqualSprite(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case LES:
                elements.add(new LessThanBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case LEQ:
                elements.add(new LessEqualBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case GRT:
                elements.add(new GreaterThanRung(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case GEQ:
                elements.add(new GreaterEqualSprite(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            // LIM becomes a LimitSprite and MEQ a MaskedEqualBlock. The edit step reads four
            // operand fields for both, while the six simple comparisons above get three.
            case LIM:
                elements.add(new LimitSprite(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case MEQ:
                elements.add(new MaskedEqualBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            // Counters and timers map as CTU to timer.CounterBlock, CTUD to CtudBlock, TON to
            // timer.TimerBlock2, TOF to TimerOffDelay, TP to timer.TimerBlock3 and RTO to
            // timer.TimerBlock. Four of these use fully qualified names rather than imports, so a
            // search of the import list does not show them.
            case CTU:
                elements.add(new com.dravavel.plcladdersimulator2.Sprite.timer.CounterBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case CTUD:
                elements.add(new CtudBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case TON:
                elements.add(new com.dravavel.plcladdersimulator2.Sprite.timer.TimerBlock2(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case TOF:
                elements.add(new TimerOffDelay(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case TP:
                elements.add(new com.dravavel.plcladdersimulator2.Sprite.timer.TimerBlock3(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case RTO:
                elements.add(new com.dravavel.plcladdersimulator2.Sprite.timer.TimerBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            // Shift and rotate types: BSL to BitShiftLeftSprite, BSR to BitShiftRight, ROL to
            // RotateLeftBlock and ROR to RotateRightSprite.
            case BSL:
                elements.add(new BitShiftLeftSprite(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case BSR:
                elements.add(new BitShiftRight(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case ROL:
                elements.add(new RotateLeftBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case ROR:
                elements.add(new RotateRightSprite(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            // Bitwise types: AND to AndBlock, OR to OrBlock, XOR to XorRung and NOT to NotBlock.
            case AND:
                elements.add(new AndBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case OR:
                elements.add(new OrBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case XOR:
                elements.add(new XorRung(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case NOT:
                elements.add(new NotBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            // Arithmetic types from here through RAD, and the TOD and FRD conversions after them,
            // each map to one math block class. For instance, XPY builds a PowerBlock, TOD a
            // ConvertBcdBlock and FRD a BcdConvertBlock.
            case ADD:
                elements.add(new AddBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case SUB:
                elements.add(new SubtractBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case MUL:
                elements.add(new MultiplyBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case DIV:
                elements.add(new DivideSprite(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case XPY:
                elements.add(new PowerBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case ABS:
                elements.add(new AbsoluteBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case SQR:
                elements.add(new SquareRootBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case ASN:
                elements.add(new ArcSinBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case ACS:
                elements.add(new AcosBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case ATN:
                elements.add(new ArcTanBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case COS:
                elements.add(new CosineBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case LN:
                elements.add(new NaturalLogBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case LOG:
                elements.add(new LogBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case SIN:
                elements.add(new SineRung(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case TAN:
                elements.add(new TangentBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case NEG:
                elements.add(new NegateBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case DEG:
                elements.add(new DegreesBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case RAD:
                elements.add(new RadiansBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case TOD:
                elements.add(new ConvertBcdBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case FRD:
                elements.add(new BcdConvertBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            // DEC, INC and CLR build DecrementBlock, IncrementSprite and sequencer.ClearBlock. The
            // last of these is named in full rather than imported.
            case DEC:
                elements.add(new DecrementBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case INC:
                elements.add(new IncrementSprite(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case CLR:
                elements.add(new com.dravavel.plcladdersimulator2.Sprite.sequencer.ClearBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            // Program-flow types: JMP to JumpSprite, LBL to LabelSprite and JSR to
            // immediate.SubroutineSprite. runFrom treats a LabelSprite specially while a jump is
            // active, so a label loaded here takes part in jump handling.
            case JMP:
                elements.add(new JumpSprite(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case LBL:
                elements.add(new LabelSprite(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case JSR:
                elements.add(new com.dravavel.plcladdersimulator2.Sprite.immediate.SubroutineSprite(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            // REF, TND, IIM and IOM build RefreshBlock, TempEndRung, ImmediateInputSprite and
            // IomSprite.
            case REF:
                elements.add(new RefreshBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case TND:
                elements.add(new TempEndRung(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case IIM:
                elements.add(new ImmediateInputSprite(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case IOM:
                elements.add(new IomSprite(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            // Data-handling types: COP to sequencer.CopyBlock, FLL to FillBlock, MOV to
            // sequencer.MoveBlock and MVM to MaskedMoveSprite.
            case COP:
                elements.add(new com.dravavel.plcladdersimulator2.Sprite.sequencer.CopyBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case FLL:
                elements.add(new FillBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case MOV:
                elements.add(new com.dravavel.plcladdersimulator2.Sprite.sequencer.MoveBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case MVM:
                elements.add(new MaskedMoveSprite(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            // SCL builds a ScalingSprite and SCP a ScaleBlock. The edit step reads four operand
            // fields for SCL and six for SCP.
            case SCL:
                elements.add(new ScalingSprite(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case SCP:
                elements.add(new ScaleBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            // Sequencer types: SQC to SequencerBlock, SQL to SqlSequencerSprite and SQO to
            // SequencerOutput.
            case SQC:
                elements.add(new SequencerBlock(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case SQL:
                elements.add(new SqlSequencerSprite(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            case SQO:
                elements.add(new SequencerOutput(batch, LandSpace.loadStartPos, LandSpace.loadEndPos, LandSpace.loadSlot));
                size = elements.size;
                elements.get(size - 1).onDeselect();
                break;
            // Types without a case, such as NOTHING or the contact and coil kinds, fall here and
            // leave the line unchanged.
            default:
                break;
        }
    }

    /**
     * Runs once per frame, with its steps in a fixed order. First come the pending flags and the
     * tool check with the full-line test. Then come the add step and either the edit or the delete
     * step. Last come layout, text collection and the scroll clamp. delta and backtrace go on to
     * every element's updateLayout, and backtrace also gates the add step. x and y are the touch
     * point, and y is shifted by the scroll before the hit tests.
     */
    public void update(float delta, boolean backtrace, float x, float y) {
        // Touch y in line coordinates, with the scroll taken off. With y 4.0 and scrollY -2.5, the
        // hit tests below use 6.5.
        float yOffset = y - LandSpace.scrollY;
        // How far the view is scrolled, as a positive number. Visibility is tested against this
        // value minus scrollDelta, and text placement uses it multiplied by 100.
        float height = Math.abs(LandSpace.scrollY);

        // A one-shot request, cleared before the call so it acts on this frame only. The element
        // at LandSpace.selectedLine gets isConnectable with the placed line and column. Its
        // boolean result is not used here, so only the call's effect on the element matters.
        if (LandSpace.addRequested) {
            LandSpace.addRequested = false;
            elements.get(LandSpace.selectedLine).isConnectable(LandSpace.placedLine, LandSpace.placedColumn);
        }
        // Also one-shot. When the selected object is a label, the label's entry in the shared
        // binaries table is released and the selection reset. isConnectable(0, 0) then runs on the
        // selected line either way.
        if (LandSpace.unhighlightPending) {
            LandSpace.unhighlightPending = false;
            if (LandSpace.selectedObj.equals(LandSpace.SubObj.LBL)) {
                LandSpace.selectedObj = LandSpace.SubObj.NOTHING;
                // A label keeps its numbers in operand slot 1, the same slot the edit step reads
                // for LBL. They are taken from this object's selectedIndex, while the
                // isConnectable call below uses LandSpace.selectedLine.
                int labelIndex = elements.get(selectedIndex).countSubBlocks(0, 0, 1);
                int labelState = elements.get(selectedIndex).getSubBlockState(0, 0, 1);
                // Passing false clears the in-use mark for that word and index pair in
                // LandSpace.ladderData.binaries.
                LandSpace.ladderData.binaries.setUsed(labelIndex, labelState, false);
            }
            elements.get(LandSpace.selectedLine).isConnectable(0, 0);
        }
        // isLedItem ends up false for the empty tool, sub-rung, contacts, coils, latches and the
        // line tools. It is true for any other tool, including RUNG and the instruction blocks.
        // Only a true value lets the add step below run.
        boolean isLedItem;
        switch (LandSpace.selectedTool) {
            case NOTHING:
            case SUB_RUNG:
            case NO:
            case NC:
            case RISING:
            case FALLING:
            case COIL:
            case NEGATE_COIL:
            case LATCH:
            case UNLATCH:
            case INIT_LINE:
            case LINE:
            case V_LINE:
                isLedItem = false;
                break;
            default:
                isLedItem = true;
                break;
        }
        // Recomputed from scratch each frame: the line counts as full when its last element ends
        // at slot 100 or later. An end index of 99 leaves room, while 100 blocks further adds, and
        // an empty line keeps lineFull false. Only the last element is checked, which relies on
        // elements staying in slot order.
        LandSpace.lineFull = false;
        if (elements.size > 0) {
            if (elements.get(elements.size - 1).getEndIndex() >= 100) {
                LandSpace.lineFull = true;
            }
        }
        if (isLedItem) {
            // placedTool follows the selected block tool whenever one is active, even on frames
            // where nothing is added.
            LandSpace.placedTool = LandSpace.selectedTool;
            if (LandSpace.editAction == LandSpace.EditAction.ADD) {
                // postEditAction takes ADD before the touch is checked, so it records the add
                // attempt even when the touch below is rejected.
                LandSpace.postEditAction = LandSpace.editAction;
                // The touch must come from a backtrace pass and the line must have room. The raw
                // touch must lie within x at most 16.2 and 0 ≤ y < 10.48, and these bounds use y
                // before the scroll shift. A touch at x 16.3 or y 10.48 is ignored, and editAction
                // then stays ADD for a later frame.
                if (backtrace && !LandSpace.lineFull && x <= 16.2f && y >= 0.0f && y < 10.48f) {
                    int size = elements.size;
                    // index is where the new element goes in the array, and refRung is the slot it
                    // is built at. add says a spot was found, and lineBehind chooses
                    // insert-plus-relayout over a plain append.
                    int index = 0;
                    boolean add = false;
                    boolean lineBehind = false;
                    int refRung = 0;
                    // Start and end positions begin as zero vectors and are replaced from the
                    // chosen rung slot before any element is built.
                    Vector2 startPos = new Vector2();
                    Vector2 endPos = new Vector2();
                    if (size > 0) {
                        boolean found = false;
                        // candidate stays -1 unless some element contains the touch, and it is
                        // only used when found is true.
                        int candidate = -1;
                        // the last element containing the touch point is used
                        for (int idx = 0; idx < size; idx++) {
                            boolean placed = elements.get(idx).containsY(yOffset);
                            if (placed) {
                                found = true;
                                candidate = idx;
                            }
                        }
                        // When an element contains the touch, isAfter on that element decides the
                        // side. If it returns true, the new block goes right after the element, at
                        // its end slot. Otherwise the new block goes before it, at the end slot of
                        // the element above, or at slot 0 when the hit element is the first.
                        if (found) {
                            boolean after = elements.get(candidate).isAfter(yOffset);
                            if (after) {
                                // Example: the hit element 2 ends at slot 9, so the new block is
                                // built at slot 9 and inserted at index 3. The relayout then moves
                                // the old element 3 to wherever the new block ends.
                                int postIndex = elements.get(candidate).getEndIndex();
                                // An end index of -1 leaves add false, so nothing is inserted, but
                                // the add attempt still ends after the switch below.
                                if (postIndex != -1) {
                                    startPos = LandSpace.rungSlots.get(postIndex).getStartPos();
                                    endPos = LandSpace.rungSlots.get(postIndex).getEndPos();
                                    index = candidate + 1;
                                    refRung = postIndex;
                                    add = true;
                                    lineBehind = true;
                                }
                            } else {
                                // Inserting before element 2 uses the end slot of element 1, which
                                // is the slot element 2 starts from when the chain is in order.
                                // Index 2 pushes the hit element down by one.
                                if (candidate > 0) {
                                    int preIndex = elements.get(candidate - 1).getEndIndex();
                                    if (preIndex != -1) {
                                        startPos = LandSpace.rungSlots.get(preIndex).getStartPos();
                                        endPos = LandSpace.rungSlots.get(preIndex).getEndPos();
                                        index = candidate;
                                        refRung = preIndex;
                                        add = true;
                                        lineBehind = true;
                                    }
                                } else {
                                    // The hit element is first, so the block is built at slot 0
                                    // and inserted at index 0. relayoutFromSecond then places the
                                    // old first element after the new one.
                                    startPos = LandSpace.rungSlots.get(0).getStartPos();
                                    endPos = LandSpace.rungSlots.get(0).getEndPos();
                                    refRung = 0;
                                    index = 0;
                                    add = true;
                                    lineBehind = true;
                                }
                            }
                        } else if (elements.get(0).isAfter(yOffset)) {
                            // below all elements: append at the end
                            int lastIndex = elements.get(size - 1).getEndIndex();
                            // The touch is below the elements, as judged by isAfter on element 0,
                            // so the block is built at the last element's end slot. index is the
                            // current size and lineBehind stays false, so the element is appended
                            // with no relayout. If isAfter on element 0 is false, add stays false
                            // and nothing is placed.
                            if (lastIndex != -1) {
                                startPos = LandSpace.rungSlots.get(lastIndex).getStartPos();
                                endPos = LandSpace.rungSlots.get(lastIndex).getEndPos();
                                index = size;
                                refRung = lastIndex;
                                add = true;
                            }
                        }
                    } else {
                        // An empty line takes the block at slot 0 as its only element, appended
                        // without relayout.
                        startPos = LandSpace.rungSlots.get(0).getStartPos();
                        endPos = LandSpace.rungSlots.get(0).getEndPos();
                        refRung = 0;
                        index = 0;
                        add = true;
                    }
                    // In every case below, a true lineBehind means insert at index and then
                    // rechain the line with relayoutFromSecond, while a false lineBehind means
                    // append. LandSpace.selectedLine is then set to index, which is the new
                    // element's position in both forms. Unlike addLoadedObject, this does not call
                    // onDeselect on the new element.
                    if (add) {
                        // This switch is on the tool, not on the loaded object, yet it must pair
                        // each type with the same class as addLoadedObject.
                        switch (LandSpace.selectedTool) {
                            // In the insert form, the new LadderRung at index pushes later
                            // elements down, and relayoutFromSecond moves each of them into the
                            // slot after its predecessor. Example: A ends at slot 4 and B follows.
                            // A rung inserted at index 1 starts at slot 4, and if it ends at slot
                            // 6, B moves to slot 6.
                            case RUNG:
                                if (lineBehind) {
                                    elements.insert(index, new LadderRung(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new LadderRung(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            // The comparison tools EQU through MEQ follow the same
                            // insert-or-append pattern. The edit step later reads their first
                            // operand from column 13 of row 0, and column 13 is also the value
                            // placedColumn gets after each add attempt.
                            case EQU:
                                if (lineBehind) {
                                    elements.insert(index, new CompareRung(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new CompareRung(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case NEQ:
                                if (lineBehind) {
                                    elements.insert(index, new NotEqualSprite(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new NotEqualSprite(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case LES:
                                if (lineBehind) {
                                    elements.insert(index, new LessThanBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new LessThanBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case LEQ:
                                if (lineBehind) {
                                    elements.insert(index, new LessEqualBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new LessEqualBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case GRT:
                                if (lineBehind) {
                                    elements.insert(index, new GreaterThanRung(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new GreaterThanRung(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case GEQ:
                                if (lineBehind) {
                                    elements.insert(index, new GreaterEqualSprite(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new GreaterEqualSprite(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case LIM:
                                if (lineBehind) {
                                    elements.insert(index, new LimitSprite(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new LimitSprite(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case MEQ:
                                if (lineBehind) {
                                    elements.insert(index, new MaskedEqualBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new MaskedEqualBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            // Counter and timer tools build the same classes as in
                            // addLoadedObject, including the fully named timer classes
                            // CounterBlock, TimerBlock2, TimerBlock3 and TimerBlock.
                            case CTU:
                                if (lineBehind) {
                                    elements.insert(index, new com.dravavel.plcladdersimulator2.Sprite.timer.CounterBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new com.dravavel.plcladdersimulator2.Sprite.timer.CounterBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case CTUD:
                                if (lineBehind) {
                                    elements.insert(index, new CtudBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new CtudBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case TON:
                                if (lineBehind) {
                                    elements.insert(index, new com.dravavel.plcladdersimulator2.Sprite.timer.TimerBlock2(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new com.dravavel.plcladdersimulator2.Sprite.timer.TimerBlock2(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case TOF:
                                if (lineBehind) {
                                    elements.insert(index, new TimerOffDelay(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new TimerOffDelay(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case TP:
                                if (lineBehind) {
                                    elements.insert(index, new com.dravavel.plcladdersimulator2.Sprite.timer.TimerBlock3(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new com.dravavel.plcladdersimulator2.Sprite.timer.TimerBlock3(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case RTO:
                                if (lineBehind) {
                                    elements.insert(index, new com.dravavel.plcladdersimulator2.Sprite.timer.TimerBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new com.dravavel.plcladdersimulator2.Sprite.timer.TimerBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            // Shift, rotate and bitwise tools from BSL to NOT each build one logic
                            // class in the same insert-or-append way.
                            case BSL:
                                if (lineBehind) {
                                    elements.insert(index, new BitShiftLeftSprite(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new BitShiftLeftSprite(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case BSR:
                                if (lineBehind) {
                                    elements.insert(index, new BitShiftRight(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new BitShiftRight(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case ROL:
                                if (lineBehind) {
                                    elements.insert(index, new RotateLeftBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new RotateLeftBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case ROR:
                                if (lineBehind) {
                                    elements.insert(index, new RotateRightSprite(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new RotateRightSprite(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case AND:
                                if (lineBehind) {
                                    elements.insert(index, new AndBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new AndBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case OR:
                                if (lineBehind) {
                                    elements.insert(index, new OrBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new OrBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case XOR:
                                if (lineBehind) {
                                    elements.insert(index, new XorRung(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new XorRung(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case NOT:
                                if (lineBehind) {
                                    elements.insert(index, new NotBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new NotBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            // Math tools from ADD through FRD each build one math class. Only the
                            // constructed class differs between these cases.
                            case ADD:
                                if (lineBehind) {
                                    elements.insert(index, new AddBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new AddBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case SUB:
                                if (lineBehind) {
                                    elements.insert(index, new SubtractBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new SubtractBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case MUL:
                                if (lineBehind) {
                                    elements.insert(index, new MultiplyBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new MultiplyBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case DIV:
                                if (lineBehind) {
                                    elements.insert(index, new DivideSprite(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new DivideSprite(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case XPY:
                                if (lineBehind) {
                                    elements.insert(index, new PowerBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new PowerBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case ABS:
                                if (lineBehind) {
                                    elements.insert(index, new AbsoluteBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new AbsoluteBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case SQR:
                                if (lineBehind) {
                                    elements.insert(index, new SquareRootBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new SquareRootBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case ASN:
                                if (lineBehind) {
                                    elements.insert(index, new ArcSinBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new ArcSinBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case ACS:
                                if (lineBehind) {
                                    elements.insert(index, new AcosBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new AcosBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case ATN:
                                if (lineBehind) {
                                    elements.insert(index, new ArcTanBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new ArcTanBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case COS:
                                if (lineBehind) {
                                    elements.insert(index, new CosineBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new CosineBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case LN:
                                if (lineBehind) {
                                    elements.insert(index, new NaturalLogBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new NaturalLogBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case LOG:
                                if (lineBehind) {
                                    elements.insert(index, new LogBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new LogBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case SIN:
                                if (lineBehind) {
                                    elements.insert(index, new SineRung(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new SineRung(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case TAN:
                                if (lineBehind) {
                                    elements.insert(index, new TangentBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new TangentBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case NEG:
                                if (lineBehind) {
                                    elements.insert(index, new NegateBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new NegateBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case DEG:
                                if (lineBehind) {
                                    elements.insert(index, new DegreesBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new DegreesBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case RAD:
                                if (lineBehind) {
                                    elements.insert(index, new RadiansBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new RadiansBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case TOD:
                                if (lineBehind) {
                                    elements.insert(index, new ConvertBcdBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new ConvertBcdBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case FRD:
                                if (lineBehind) {
                                    elements.insert(index, new BcdConvertBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new BcdConvertBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case DEC:
                                if (lineBehind) {
                                    elements.insert(index, new DecrementBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new DecrementBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case INC:
                                if (lineBehind) {
                                    elements.insert(index, new IncrementSprite(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new IncrementSprite(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            // CLR builds sequencer.ClearBlock, named in full rather than imported.
                            case CLR:
                                if (lineBehind) {
                                    elements.insert(index, new com.dravavel.plcladdersimulator2.Sprite.sequencer.ClearBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new com.dravavel.plcladdersimulator2.Sprite.sequencer.ClearBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            // JMP, LBL and JSR place the flow blocks. A LabelSprite placed here is
                            // the only kind of element runFrom still runs while a jump is active.
                            case JMP:
                                if (lineBehind) {
                                    elements.insert(index, new JumpSprite(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new JumpSprite(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case LBL:
                                if (lineBehind) {
                                    elements.insert(index, new LabelSprite(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new LabelSprite(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case JSR:
                                if (lineBehind) {
                                    elements.insert(index, new com.dravavel.plcladdersimulator2.Sprite.immediate.SubroutineSprite(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new com.dravavel.plcladdersimulator2.Sprite.immediate.SubroutineSprite(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case REF:
                                if (lineBehind) {
                                    elements.insert(index, new RefreshBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new RefreshBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case TND:
                                if (lineBehind) {
                                    elements.insert(index, new TempEndRung(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new TempEndRung(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case IIM:
                                if (lineBehind) {
                                    elements.insert(index, new ImmediateInputSprite(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new ImmediateInputSprite(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case IOM:
                                if (lineBehind) {
                                    elements.insert(index, new IomSprite(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new IomSprite(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            // COP, FLL, MOV and MVM build the copy, fill and move blocks. COP and
                            // MOV use fully named sequencer classes.
                            case COP:
                                if (lineBehind) {
                                    elements.insert(index, new com.dravavel.plcladdersimulator2.Sprite.sequencer.CopyBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new com.dravavel.plcladdersimulator2.Sprite.sequencer.CopyBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case FLL:
                                if (lineBehind) {
                                    elements.insert(index, new FillBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new FillBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case MOV:
                                if (lineBehind) {
                                    elements.insert(index, new com.dravavel.plcladdersimulator2.Sprite.sequencer.MoveBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new com.dravavel.plcladdersimulator2.Sprite.sequencer.MoveBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case MVM:
                                if (lineBehind) {
                                    elements.insert(index, new MaskedMoveSprite(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new MaskedMoveSprite(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            // SCL and SCP build the scaling blocks, and SQC, SQL and SQO build the
                            // sequencer blocks, all under the same insert-or-append rule.
                            case SCL:
                                if (lineBehind) {
                                    elements.insert(index, new ScalingSprite(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new ScalingSprite(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case SCP:
                                if (lineBehind) {
                                    elements.insert(index, new ScaleBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new ScaleBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case SQC:
                                if (lineBehind) {
                                    elements.insert(index, new SequencerBlock(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new SequencerBlock(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case SQL:
                                if (lineBehind) {
                                    elements.insert(index, new SqlSequencerSprite(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new SqlSequencerSprite(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            case SQO:
                                if (lineBehind) {
                                    elements.insert(index, new SequencerOutput(batch, startPos, endPos, refRung));
                                    relayoutFromSecond();
                                } else {
                                    elements.add(new SequencerOutput(batch, startPos, endPos, refRung));
                                }
                                LandSpace.selectedLine = index;
                                break;
                            // Tools without a case place nothing. The statements after this switch
                            // still reset the placed cell, return the action to IDLE and set
                            // layoutChanged.
                            default:
                                break;
                        }
                    }
                    // After an add attempt the selection moves to cell (0, 13) and the action
                    // returns to IDLE, whether or not a block was actually placed. layoutChanged
                    // is also set either way.
                    LandSpace.placedLine = 0;
                    LandSpace.placedColumn = 13;
                    LandSpace.editAction = LandSpace.EditAction.IDLE;
                    LandSpace.layoutChanged = true;
                }
            }
        }

        // The edit step runs once per EDIT request, because editAction moves to POST_EDIT at once
        // and the next frame does not repeat it. Each case copies the selected element's operands
        // into LandSpace fields. It then either sets blockDialogPending with edit false, or sets
        // dialogOpen with edit true for the bit follow-up below. Constant flags a case does not
        // assign keep the values an earlier edit left.
        if (LandSpace.editAction.equals(LandSpace.EditAction.EDIT)) {
            LandSpace.editAction = LandSpace.EditAction.POST_EDIT;
            // postEditAction records POST_EDIT, the value just stored, not EDIT.
            LandSpace.postEditAction = LandSpace.editAction;
            boolean edit;
            switch (LandSpace.selectedObj) {
                // The six simple comparisons read three operands. Each operand is read from the
                // element as four values: formatLabel gives its text, findSubBlock a file code,
                // countSubBlocks a word and getSubBlockState an index. Each value gets an Orig
                // copy before any adjustment.
                case EQU:
                case NEQ:
                case LES:
                case LEQ:
                case GRT:
                case GEQ:
                    // The element picked by the last selection becomes the line the dialog works
                    // on.
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.placedTool = LandSpace.selectedObj;
                    // The first operand comes from row 0, column 13. The other operands come from
                    // column 0, with the slot number as the third argument.
                    LandSpace.op1Label = elements.get(selectedIndex).formatLabel(0, 13, 0);
                    LandSpace.op1File = elements.get(selectedIndex).findSubBlock(0, 13, 0);
                    LandSpace.op1FileOrig = LandSpace.op1File;
                    // Only the working op1File is lowered by one. op1FileOrig keeps the raw code,
                    // and the switch below tests that raw code. Example: raw code 4 gives op1File
                    // 3.
                    LandSpace.op1File -= 1;
                    // The word is kept as read for the first operand. Only its index may change
                    // below.
                    LandSpace.op1Word = elements.get(selectedIndex).countSubBlocks(0, 13, 0);
                    LandSpace.op1WordOrig = LandSpace.op1Word;
                    LandSpace.op1Index = elements.get(selectedIndex).getSubBlockState(0, 13, 0);
                    LandSpace.op1IndexOrig = LandSpace.op1Index;
                    // Raw file codes 3, 4 and 5 lower the index by 2, so index 5 under code 4
                    // becomes 3 while op1IndexOrig keeps 5. Other codes leave the index as read.
                    switch (LandSpace.op1FileOrig) {
                        case 3:
                        case 4:
                        case 5:
                            LandSpace.op1Index -= 2;
                            break;
                    }
                    // The second operand is read from slot 0 at column 0, with no decrement of its
                    // file code.
                    LandSpace.op2Label = elements.get(selectedIndex).formatLabel(0, 0, 0);
                    LandSpace.op2File = elements.get(selectedIndex).findSubBlock(0, 0, 0);
                    LandSpace.op2FileOrig = LandSpace.op2File;
                    LandSpace.op2Word = elements.get(selectedIndex).countSubBlocks(0, 0, 0);
                    LandSpace.op2WordOrig = LandSpace.op2Word;
                    LandSpace.op2Index = elements.get(selectedIndex).getSubBlockState(0, 0, 0);
                    LandSpace.op2IndexOrig = LandSpace.op2Index;
                    // Under raw file code 11 the word value moves into the index and the word
                    // becomes 0. For example, word 7 and index 2 give index 7 and word 0, while
                    // the Orig copies still hold 7 and 2.
                    switch (LandSpace.op2FileOrig) {
                        case 11:
                            LandSpace.op2Index = LandSpace.op2Word;
                            LandSpace.op2Word = 0;
                            break;
                    }
                    // The third operand is handled the same way as the second, reading slot 1
                    // instead of slot 0.
                    LandSpace.op3Label = elements.get(selectedIndex).formatLabel(0, 0, 1);
                    LandSpace.op3File = elements.get(selectedIndex).findSubBlock(0, 0, 1);
                    LandSpace.op3FileOrig = LandSpace.op3File;
                    LandSpace.op3Word = elements.get(selectedIndex).countSubBlocks(0, 0, 1);
                    LandSpace.op3WordOrig = LandSpace.op3Word;
                    LandSpace.op3Index = elements.get(selectedIndex).getSubBlockState(0, 0, 1);
                    LandSpace.op3IndexOrig = LandSpace.op3Index;
                    switch (LandSpace.op3FileOrig) {
                        case 11:
                            LandSpace.op3Index = LandSpace.op3Word;
                            LandSpace.op3Word = 0;
                            break;
                    }
                    // When slot 0 holds a constant rather than an address, the constant goes to
                    // constantA and the operand label is blanked. This lets the dialog show the
                    // number instead of an address. The label for this block type is op3, even
                    // though the slot checked is 0.
                    if (elements.get(selectedIndex).resetSubBlock(0)) {
                        LandSpace.useConstant1 = true;
                        LandSpace.constantA = elements.get(selectedIndex).getStart(0);
                        LandSpace.op3Label = "";
                    } else {
                        LandSpace.useConstant1 = false;
                    }
                    // selectedLine was already set at the top of the case and is stored again
                    // here. edit false skips the bit-address follow-up after the switch.
                    LandSpace.selectedLine = selectedIndex;
                    // blockDialogPending asks for the block dialog, and this class only ever sets
                    // it to true.
                    LandSpace.blockDialogPending = true;
                    edit = false;
                    break;
                // LIM reads four operands. Unlike the simple comparisons, a constant in slot 0
                // blanks op2Label, the label read from that same slot. A constant in slot 2 fills
                // constantB and blanks op4Label.
                case LIM:
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.placedTool = LandSpace.selectedObj;
                    LandSpace.op1Label = elements.get(selectedIndex).formatLabel(0, 13, 0);
                    LandSpace.op1File = elements.get(selectedIndex).findSubBlock(0, 13, 0);
                    LandSpace.op1FileOrig = LandSpace.op1File;
                    LandSpace.op1File -= 1;
                    LandSpace.op1Word = elements.get(selectedIndex).countSubBlocks(0, 13, 0);
                    LandSpace.op1WordOrig = LandSpace.op1Word;
                    LandSpace.op1Index = elements.get(selectedIndex).getSubBlockState(0, 13, 0);
                    LandSpace.op1IndexOrig = LandSpace.op1Index;
                    switch (LandSpace.op1FileOrig) {
                        case 3:
                        case 4:
                        case 5:
                            LandSpace.op1Index -= 2;
                            break;
                    }
                    LandSpace.op2Label = elements.get(selectedIndex).formatLabel(0, 0, 0);
                    LandSpace.op2File = elements.get(selectedIndex).findSubBlock(0, 0, 0);
                    LandSpace.op2FileOrig = LandSpace.op2File;
                    LandSpace.op2Word = elements.get(selectedIndex).countSubBlocks(0, 0, 0);
                    LandSpace.op2WordOrig = LandSpace.op2Word;
                    LandSpace.op2Index = elements.get(selectedIndex).getSubBlockState(0, 0, 0);
                    LandSpace.op2IndexOrig = LandSpace.op2Index;
                    switch (LandSpace.op2FileOrig) {
                        case 11:
                            LandSpace.op2Index = LandSpace.op2Word;
                            LandSpace.op2Word = 0;
                            break;
                    }
                    // The slot-0 check comes right after op2 is read, so a constant replaces the
                    // second operand in the dialog fields.
                    if (elements.get(selectedIndex).resetSubBlock(0)) {
                        LandSpace.useConstant1 = true;
                        LandSpace.constantA = elements.get(selectedIndex).getStart(0);
                        LandSpace.op2Label = "";
                    } else {
                        LandSpace.useConstant1 = false;
                    }
                    LandSpace.op3Label = elements.get(selectedIndex).formatLabel(0, 0, 1);
                    LandSpace.op3File = elements.get(selectedIndex).findSubBlock(0, 0, 1);
                    LandSpace.op3FileOrig = LandSpace.op3File;
                    LandSpace.op3Word = elements.get(selectedIndex).countSubBlocks(0, 0, 1);
                    LandSpace.op3WordOrig = LandSpace.op3Word;
                    LandSpace.op3Index = elements.get(selectedIndex).getSubBlockState(0, 0, 1);
                    LandSpace.op3IndexOrig = LandSpace.op3Index;
                    switch (LandSpace.op3FileOrig) {
                        case 11:
                            LandSpace.op3Index = LandSpace.op3Word;
                            LandSpace.op3Word = 0;
                            break;
                    }
                    // The fourth operand of LIM is read from slot 2 and gets the same code-11 swap
                    // as the others.
                    LandSpace.op4Label = elements.get(selectedIndex).formatLabel(0, 0, 2);
                    LandSpace.op4File = elements.get(selectedIndex).findSubBlock(0, 0, 2);
                    LandSpace.op4FileOrig = LandSpace.op4File;
                    LandSpace.op4Word = elements.get(selectedIndex).countSubBlocks(0, 0, 2);
                    LandSpace.op4WordOrig = LandSpace.op4Word;
                    LandSpace.op4Index = elements.get(selectedIndex).getSubBlockState(0, 0, 2);
                    LandSpace.op4IndexOrig = LandSpace.op4Index;
                    switch (LandSpace.op4FileOrig) {
                        case 11:
                            LandSpace.op4Index = LandSpace.op4Word;
                            LandSpace.op4Word = 0;
                            break;
                    }
                    // useConstant2 and constantB belong to slot 2, the fourth operand of LIM.
                    if (elements.get(selectedIndex).resetSubBlock(2)) {
                        LandSpace.useConstant2 = true;
                        LandSpace.constantB = elements.get(selectedIndex).getStart(2);
                        LandSpace.op4Label = "";
                    } else {
                        LandSpace.useConstant2 = false;
                    }
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.blockDialogPending = true;
                    edit = false;
                    break;
                // MEQ also reads four operands, but its constant checks are on slots 1 and 2. A
                // constant in slot 1 fills constantA and blanks op3Label, and one in slot 2 fills
                // constantB and blanks op4Label.
                case MEQ:
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.placedTool = LandSpace.selectedObj;
                    LandSpace.op1Label = elements.get(selectedIndex).formatLabel(0, 13, 0);
                    LandSpace.op1File = elements.get(selectedIndex).findSubBlock(0, 13, 0);
                    LandSpace.op1FileOrig = LandSpace.op1File;
                    LandSpace.op1File -= 1;
                    LandSpace.op1Word = elements.get(selectedIndex).countSubBlocks(0, 13, 0);
                    LandSpace.op1WordOrig = LandSpace.op1Word;
                    LandSpace.op1Index = elements.get(selectedIndex).getSubBlockState(0, 13, 0);
                    LandSpace.op1IndexOrig = LandSpace.op1Index;
                    switch (LandSpace.op1FileOrig) {
                        case 3:
                        case 4:
                        case 5:
                            LandSpace.op1Index -= 2;
                            break;
                    }
                    LandSpace.op2Label = elements.get(selectedIndex).formatLabel(0, 0, 0);
                    LandSpace.op2File = elements.get(selectedIndex).findSubBlock(0, 0, 0);
                    LandSpace.op2FileOrig = LandSpace.op2File;
                    LandSpace.op2Word = elements.get(selectedIndex).countSubBlocks(0, 0, 0);
                    LandSpace.op2WordOrig = LandSpace.op2Word;
                    LandSpace.op2Index = elements.get(selectedIndex).getSubBlockState(0, 0, 0);
                    LandSpace.op2IndexOrig = LandSpace.op2Index;
                    switch (LandSpace.op2FileOrig) {
                        case 11:
                            LandSpace.op2Index = LandSpace.op2Word;
                            LandSpace.op2Word = 0;
                            break;
                    }
                    LandSpace.op3Label = elements.get(selectedIndex).formatLabel(0, 0, 1);
                    LandSpace.op3File = elements.get(selectedIndex).findSubBlock(0, 0, 1);
                    LandSpace.op3FileOrig = LandSpace.op3File;
                    LandSpace.op3Word = elements.get(selectedIndex).countSubBlocks(0, 0, 1);
                    LandSpace.op3WordOrig = LandSpace.op3Word;
                    LandSpace.op3Index = elements.get(selectedIndex).getSubBlockState(0, 0, 1);
                    LandSpace.op3IndexOrig = LandSpace.op3Index;
                    switch (LandSpace.op3FileOrig) {
                        case 11:
                            LandSpace.op3Index = LandSpace.op3Word;
                            LandSpace.op3Word = 0;
                            break;
                    }
                    if (elements.get(selectedIndex).resetSubBlock(1)) {
                        LandSpace.useConstant1 = true;
                        LandSpace.constantA = elements.get(selectedIndex).getStart(1);
                        LandSpace.op3Label = "";
                    } else {
                        LandSpace.useConstant1 = false;
                    }
                    // MEQ's fourth operand comes from slot 2, the same slot whose constant check
                    // follows.
                    LandSpace.op4Label = elements.get(selectedIndex).formatLabel(0, 0, 2);
                    LandSpace.op4File = elements.get(selectedIndex).findSubBlock(0, 0, 2);
                    LandSpace.op4FileOrig = LandSpace.op4File;
                    LandSpace.op4Word = elements.get(selectedIndex).countSubBlocks(0, 0, 2);
                    LandSpace.op4WordOrig = LandSpace.op4Word;
                    LandSpace.op4Index = elements.get(selectedIndex).getSubBlockState(0, 0, 2);
                    LandSpace.op4IndexOrig = LandSpace.op4Index;
                    switch (LandSpace.op4FileOrig) {
                        case 11:
                            LandSpace.op4Index = LandSpace.op4Word;
                            LandSpace.op4Word = 0;
                            break;
                    }
                    if (elements.get(selectedIndex).resetSubBlock(2)) {
                        LandSpace.useConstant2 = true;
                        LandSpace.constantB = elements.get(selectedIndex).getStart(2);
                        LandSpace.op4Label = "";
                    } else {
                        LandSpace.useConstant2 = false;
                    }
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.blockDialogPending = true;
                    edit = false;
                    break;
                // Counters and timers read no addresses. Both useConstant flags are forced true,
                // and the two values come from getStart(0) and getStart(1), so resetSubBlock is
                // not called for them.
                case CTU:
                case CTUD:
                case TON:
                case TOF:
                case TP:
                case RTO:
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.placedTool = LandSpace.selectedObj;
                    LandSpace.useConstant1 = true;
                    LandSpace.constantA = elements.get(selectedIndex).getStart(0);
                    LandSpace.useConstant2 = true;
                    LandSpace.constantB = elements.get(selectedIndex).getStart(1);
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.blockDialogPending = true;
                    edit = false;
                    break;
                // Shift blocks read an address from slot 0, a constant from slot 1, a second
                // address from slot 2 and a constant from slot 3. Slot 0 gets the code-11 swap,
                // while slot 2 gets the minus-2 rule for codes 3, 4 and 5.
                case BSL:
                case BSR:
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.placedTool = LandSpace.selectedObj;
                    LandSpace.op1Label = elements.get(selectedIndex).formatLabel(0, 0, 0);
                    LandSpace.op1File = elements.get(selectedIndex).findSubBlock(0, 0, 0);
                    LandSpace.op1FileOrig = LandSpace.op1File;
                    LandSpace.op1Word = elements.get(selectedIndex).countSubBlocks(0, 0, 0);
                    LandSpace.op1WordOrig = LandSpace.op1Word;
                    LandSpace.op1Index = elements.get(selectedIndex).getSubBlockState(0, 0, 0);
                    LandSpace.op1IndexOrig = LandSpace.op1Index;
                    switch (LandSpace.op1FileOrig) {
                        case 11:
                            LandSpace.op1Index = LandSpace.op1Word;
                            LandSpace.op1Word = 0;
                            break;
                    }
                    // Slot 1 is taken as a constant without asking resetSubBlock, unlike slot 2
                    // below.
                    LandSpace.useConstant1 = true;
                    LandSpace.constantA = elements.get(selectedIndex).getStart(1);
                    LandSpace.op2Label = elements.get(selectedIndex).formatLabel(0, 0, 2);
                    LandSpace.op2File = elements.get(selectedIndex).findSubBlock(0, 0, 2);
                    LandSpace.op2FileOrig = LandSpace.op2File;
                    LandSpace.op2Word = elements.get(selectedIndex).countSubBlocks(0, 0, 2);
                    LandSpace.op2WordOrig = LandSpace.op2Word;
                    LandSpace.op2Index = elements.get(selectedIndex).getSubBlockState(0, 0, 2);
                    LandSpace.op2IndexOrig = LandSpace.op2Index;
                    switch (LandSpace.op2FileOrig) {
                        case 3:
                        case 4:
                        case 5:
                            LandSpace.op2Index -= 2;
                            break;
                    }
                    // When slot 2 holds a constant, constantB stands in for op2 and op2Label is
                    // blanked. constantC from slot 3 is read in both outcomes.
                    if (elements.get(selectedIndex).resetSubBlock(2)) {
                        LandSpace.useConstant2 = true;
                        LandSpace.constantB = elements.get(selectedIndex).getStart(2);
                        LandSpace.op2Label = "";
                    } else {
                        LandSpace.useConstant2 = false;
                    }
                    LandSpace.useConstant3 = true;
                    LandSpace.constantC = elements.get(selectedIndex).getStart(3);
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.blockDialogPending = true;
                    edit = false;
                    break;
                // Rotate blocks read one address from slot 0 and two constants from slots 1 and 2,
                // with both constant flags forced on.
                case ROL:
                case ROR:
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.placedTool = LandSpace.selectedObj;
                    LandSpace.op1Label = elements.get(selectedIndex).formatLabel(0, 0, 0);
                    LandSpace.op1File = elements.get(selectedIndex).findSubBlock(0, 0, 0);
                    LandSpace.op1FileOrig = LandSpace.op1File;
                    LandSpace.op1Word = elements.get(selectedIndex).countSubBlocks(0, 0, 0);
                    LandSpace.op1WordOrig = LandSpace.op1Word;
                    LandSpace.op1Index = elements.get(selectedIndex).getSubBlockState(0, 0, 0);
                    LandSpace.op1IndexOrig = LandSpace.op1Index;
                    switch (LandSpace.op1FileOrig) {
                        case 11:
                            LandSpace.op1Index = LandSpace.op1Word;
                            LandSpace.op1Word = 0;
                            break;
                    }
                    LandSpace.useConstant1 = true;
                    LandSpace.constantA = elements.get(selectedIndex).getStart(1);
                    LandSpace.useConstant2 = true;
                    LandSpace.constantB = elements.get(selectedIndex).getStart(2);
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.blockDialogPending = true;
                    edit = false;
                    break;
                // AND, OR and XOR read addresses from slots 0, 1 and 2. The first operand gets no
                // code-11 swap here, while the other two do. A constant in slot 2 fills constantA
                // and blanks op3Label.
                case AND:
                case OR:
                case XOR:
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.placedTool = LandSpace.selectedObj;
                    LandSpace.op1Label = elements.get(selectedIndex).formatLabel(0, 0, 0);
                    LandSpace.op1File = elements.get(selectedIndex).findSubBlock(0, 0, 0);
                    LandSpace.op1FileOrig = LandSpace.op1File;
                    LandSpace.op1Word = elements.get(selectedIndex).countSubBlocks(0, 0, 0);
                    LandSpace.op1WordOrig = LandSpace.op1Word;
                    LandSpace.op1Index = elements.get(selectedIndex).getSubBlockState(0, 0, 0);
                    LandSpace.op1IndexOrig = LandSpace.op1Index;
                    LandSpace.op2Label = elements.get(selectedIndex).formatLabel(0, 0, 1);
                    LandSpace.op2File = elements.get(selectedIndex).findSubBlock(0, 0, 1);
                    LandSpace.op2FileOrig = LandSpace.op2File;
                    LandSpace.op2Word = elements.get(selectedIndex).countSubBlocks(0, 0, 1);
                    LandSpace.op2WordOrig = LandSpace.op2Word;
                    LandSpace.op2Index = elements.get(selectedIndex).getSubBlockState(0, 0, 1);
                    LandSpace.op2IndexOrig = LandSpace.op2Index;
                    switch (LandSpace.op2FileOrig) {
                        case 11:
                            LandSpace.op2Index = LandSpace.op2Word;
                            LandSpace.op2Word = 0;
                            break;
                    }
                    LandSpace.op3Label = elements.get(selectedIndex).formatLabel(0, 0, 2);
                    LandSpace.op3File = elements.get(selectedIndex).findSubBlock(0, 0, 2);
                    LandSpace.op3FileOrig = LandSpace.op3File;
                    LandSpace.op3Word = elements.get(selectedIndex).countSubBlocks(0, 0, 2);
                    LandSpace.op3WordOrig = LandSpace.op3Word;
                    LandSpace.op3Index = elements.get(selectedIndex).getSubBlockState(0, 0, 2);
                    LandSpace.op3IndexOrig = LandSpace.op3Index;
                    switch (LandSpace.op3FileOrig) {
                        case 11:
                            LandSpace.op3Index = LandSpace.op3Word;
                            LandSpace.op3Word = 0;
                            break;
                    }
                    if (elements.get(selectedIndex).resetSubBlock(2)) {
                        LandSpace.useConstant1 = true;
                        LandSpace.constantA = elements.get(selectedIndex).getStart(2);
                        LandSpace.op3Label = "";
                    } else {
                        LandSpace.useConstant1 = false;
                    }
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.blockDialogPending = true;
                    edit = false;
                    break;
                // NOT reads two addresses, from slots 0 and 1, and checks neither for a constant.
                case NOT:
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.placedTool = LandSpace.selectedObj;
                    LandSpace.op1Label = elements.get(selectedIndex).formatLabel(0, 0, 0);
                    LandSpace.op1File = elements.get(selectedIndex).findSubBlock(0, 0, 0);
                    LandSpace.op1FileOrig = LandSpace.op1File;
                    LandSpace.op1Word = elements.get(selectedIndex).countSubBlocks(0, 0, 0);
                    LandSpace.op1WordOrig = LandSpace.op1Word;
                    LandSpace.op1Index = elements.get(selectedIndex).getSubBlockState(0, 0, 0);
                    LandSpace.op1IndexOrig = LandSpace.op1Index;
                    LandSpace.op2Label = elements.get(selectedIndex).formatLabel(0, 0, 1);
                    LandSpace.op2File = elements.get(selectedIndex).findSubBlock(0, 0, 1);
                    LandSpace.op2FileOrig = LandSpace.op2File;
                    LandSpace.op2Word = elements.get(selectedIndex).countSubBlocks(0, 0, 1);
                    LandSpace.op2WordOrig = LandSpace.op2Word;
                    LandSpace.op2Index = elements.get(selectedIndex).getSubBlockState(0, 0, 1);
                    LandSpace.op2IndexOrig = LandSpace.op2Index;
                    switch (LandSpace.op2FileOrig) {
                        case 11:
                            LandSpace.op2Index = LandSpace.op2Word;
                            LandSpace.op2Word = 0;
                            break;
                    }
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.blockDialogPending = true;
                    edit = false;
                    break;
                // Binary math reads the same three slots as the bitwise group, with the same rule
                // that a constant in slot 2 fills constantA.
                case ADD:
                case SUB:
                case MUL:
                case DIV:
                case XPY:
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.placedTool = LandSpace.selectedObj;
                    LandSpace.op1Label = elements.get(selectedIndex).formatLabel(0, 0, 0);
                    LandSpace.op1File = elements.get(selectedIndex).findSubBlock(0, 0, 0);
                    LandSpace.op1FileOrig = LandSpace.op1File;
                    LandSpace.op1Word = elements.get(selectedIndex).countSubBlocks(0, 0, 0);
                    LandSpace.op1WordOrig = LandSpace.op1Word;
                    LandSpace.op1Index = elements.get(selectedIndex).getSubBlockState(0, 0, 0);
                    LandSpace.op1IndexOrig = LandSpace.op1Index;
                    LandSpace.op2Label = elements.get(selectedIndex).formatLabel(0, 0, 1);
                    LandSpace.op2File = elements.get(selectedIndex).findSubBlock(0, 0, 1);
                    LandSpace.op2FileOrig = LandSpace.op2File;
                    LandSpace.op2Word = elements.get(selectedIndex).countSubBlocks(0, 0, 1);
                    LandSpace.op2WordOrig = LandSpace.op2Word;
                    LandSpace.op2Index = elements.get(selectedIndex).getSubBlockState(0, 0, 1);
                    LandSpace.op2IndexOrig = LandSpace.op2Index;
                    switch (LandSpace.op2FileOrig) {
                        case 11:
                            LandSpace.op2Index = LandSpace.op2Word;
                            LandSpace.op2Word = 0;
                            break;
                    }
                    LandSpace.op3Label = elements.get(selectedIndex).formatLabel(0, 0, 2);
                    LandSpace.op3File = elements.get(selectedIndex).findSubBlock(0, 0, 2);
                    LandSpace.op3FileOrig = LandSpace.op3File;
                    LandSpace.op3Word = elements.get(selectedIndex).countSubBlocks(0, 0, 2);
                    LandSpace.op3WordOrig = LandSpace.op3Word;
                    LandSpace.op3Index = elements.get(selectedIndex).getSubBlockState(0, 0, 2);
                    LandSpace.op3IndexOrig = LandSpace.op3Index;
                    switch (LandSpace.op3FileOrig) {
                        case 11:
                            LandSpace.op3Index = LandSpace.op3Word;
                            LandSpace.op3Word = 0;
                            break;
                    }
                    if (elements.get(selectedIndex).resetSubBlock(2)) {
                        LandSpace.useConstant1 = true;
                        LandSpace.constantA = elements.get(selectedIndex).getStart(2);
                        LandSpace.op3Label = "";
                    } else {
                        LandSpace.useConstant1 = false;
                    }
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.blockDialogPending = true;
                    edit = false;
                    break;
                // Unary math and the two conversions read two addresses. Slot 0 is copied
                // unadjusted, slot 1 gets the code-11 swap, and no constants are checked.
                case ABS:
                case SQR:
                case ASN:
                case ACS:
                case ATN:
                case COS:
                case LN:
                case LOG:
                case SIN:
                case TAN:
                case NEG:
                case DEG:
                case RAD:
                case TOD:
                case FRD:
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.placedTool = LandSpace.selectedObj;
                    LandSpace.op1Label = elements.get(selectedIndex).formatLabel(0, 0, 0);
                    LandSpace.op1File = elements.get(selectedIndex).findSubBlock(0, 0, 0);
                    LandSpace.op1FileOrig = LandSpace.op1File;
                    LandSpace.op1Word = elements.get(selectedIndex).countSubBlocks(0, 0, 0);
                    LandSpace.op1WordOrig = LandSpace.op1Word;
                    LandSpace.op1Index = elements.get(selectedIndex).getSubBlockState(0, 0, 0);
                    LandSpace.op1IndexOrig = LandSpace.op1Index;
                    LandSpace.op2Label = elements.get(selectedIndex).formatLabel(0, 0, 1);
                    LandSpace.op2File = elements.get(selectedIndex).findSubBlock(0, 0, 1);
                    LandSpace.op2FileOrig = LandSpace.op2File;
                    LandSpace.op2Word = elements.get(selectedIndex).countSubBlocks(0, 0, 1);
                    LandSpace.op2WordOrig = LandSpace.op2Word;
                    LandSpace.op2Index = elements.get(selectedIndex).getSubBlockState(0, 0, 1);
                    LandSpace.op2IndexOrig = LandSpace.op2Index;
                    switch (LandSpace.op2FileOrig) {
                        case 11:
                            LandSpace.op2Index = LandSpace.op2Word;
                            LandSpace.op2Word = 0;
                            break;
                    }
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.blockDialogPending = true;
                    edit = false;
                    break;
                // These read only slot 1 into the op2 fields, with no adjustment. Slot 1 is also
                // where the label-release code finds an LBL's numbers, so the dialog edits the
                // same pair that gets released.
                case DEC:
                case INC:
                case CLR:
                case JMP:
                case LBL:
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.placedTool = LandSpace.selectedObj;
                    // Only the op2 fields are written here. The op1 fields and the constant fields
                    // keep what an earlier edit left.
                    LandSpace.op2Label = elements.get(selectedIndex).formatLabel(0, 0, 1);
                    LandSpace.op2File = elements.get(selectedIndex).findSubBlock(0, 0, 1);
                    LandSpace.op2FileOrig = LandSpace.op2File;
                    LandSpace.op2Word = elements.get(selectedIndex).countSubBlocks(0, 0, 1);
                    LandSpace.op2WordOrig = LandSpace.op2Word;
                    LandSpace.op2Index = elements.get(selectedIndex).getSubBlockState(0, 0, 1);
                    LandSpace.op2IndexOrig = LandSpace.op2Index;
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.blockDialogPending = true;
                    edit = false;
                    break;
                // JSR reads a single forced constant from slot 0.
                case JSR:
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.placedTool = LandSpace.selectedObj;
                    LandSpace.useConstant1 = true;
                    LandSpace.constantA = elements.get(selectedIndex).getStart(0);
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.blockDialogPending = true;
                    edit = false;
                    break;
                // REF and TND read nothing. Only the selection, the tool and the dialog flag are
                // set.
                case REF:
                case TND:
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.placedTool = LandSpace.selectedObj;
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.blockDialogPending = true;
                    edit = false;
                    break;
                // IIM and IOM read slots 0 and 1. A constant in slot 1 fills constantA and blanks
                // op2Label.
                case IIM:
                case IOM:
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.placedTool = LandSpace.selectedObj;
                    LandSpace.op1Label = elements.get(selectedIndex).formatLabel(0, 0, 0);
                    LandSpace.op1File = elements.get(selectedIndex).findSubBlock(0, 0, 0);
                    LandSpace.op1FileOrig = LandSpace.op1File;
                    LandSpace.op1Word = elements.get(selectedIndex).countSubBlocks(0, 0, 0);
                    LandSpace.op1WordOrig = LandSpace.op1Word;
                    LandSpace.op1Index = elements.get(selectedIndex).getSubBlockState(0, 0, 0);
                    LandSpace.op1IndexOrig = LandSpace.op1Index;
                    LandSpace.op2Label = elements.get(selectedIndex).formatLabel(0, 0, 1);
                    LandSpace.op2File = elements.get(selectedIndex).findSubBlock(0, 0, 1);
                    LandSpace.op2FileOrig = LandSpace.op2File;
                    LandSpace.op2Word = elements.get(selectedIndex).countSubBlocks(0, 0, 1);
                    LandSpace.op2WordOrig = LandSpace.op2Word;
                    LandSpace.op2Index = elements.get(selectedIndex).getSubBlockState(0, 0, 1);
                    LandSpace.op2IndexOrig = LandSpace.op2Index;
                    switch (LandSpace.op2FileOrig) {
                        case 11:
                            LandSpace.op2Index = LandSpace.op2Word;
                            LandSpace.op2Word = 0;
                            break;
                    }
                    if (elements.get(selectedIndex).resetSubBlock(1)) {
                        LandSpace.useConstant1 = true;
                        LandSpace.constantA = elements.get(selectedIndex).getStart(1);
                        LandSpace.op2Label = "";
                    } else {
                        LandSpace.useConstant1 = false;
                    }
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.blockDialogPending = true;
                    edit = false;
                    break;
                // COP reads the same three slots with the same constant rule as the binary math
                // group.
                case COP:
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.placedTool = LandSpace.selectedObj;
                    LandSpace.op1Label = elements.get(selectedIndex).formatLabel(0, 0, 0);
                    LandSpace.op1File = elements.get(selectedIndex).findSubBlock(0, 0, 0);
                    LandSpace.op1FileOrig = LandSpace.op1File;
                    LandSpace.op1Word = elements.get(selectedIndex).countSubBlocks(0, 0, 0);
                    LandSpace.op1WordOrig = LandSpace.op1Word;
                    LandSpace.op1Index = elements.get(selectedIndex).getSubBlockState(0, 0, 0);
                    LandSpace.op1IndexOrig = LandSpace.op1Index;
                    LandSpace.op2Label = elements.get(selectedIndex).formatLabel(0, 0, 1);
                    LandSpace.op2File = elements.get(selectedIndex).findSubBlock(0, 0, 1);
                    LandSpace.op2FileOrig = LandSpace.op2File;
                    LandSpace.op2Word = elements.get(selectedIndex).countSubBlocks(0, 0, 1);
                    LandSpace.op2WordOrig = LandSpace.op2Word;
                    LandSpace.op2Index = elements.get(selectedIndex).getSubBlockState(0, 0, 1);
                    LandSpace.op2IndexOrig = LandSpace.op2Index;
                    switch (LandSpace.op2FileOrig) {
                        case 11:
                            LandSpace.op2Index = LandSpace.op2Word;
                            LandSpace.op2Word = 0;
                            break;
                    }
                    LandSpace.op3Label = elements.get(selectedIndex).formatLabel(0, 0, 2);
                    LandSpace.op3File = elements.get(selectedIndex).findSubBlock(0, 0, 2);
                    LandSpace.op3FileOrig = LandSpace.op3File;
                    LandSpace.op3Word = elements.get(selectedIndex).countSubBlocks(0, 0, 2);
                    LandSpace.op3WordOrig = LandSpace.op3Word;
                    LandSpace.op3Index = elements.get(selectedIndex).getSubBlockState(0, 0, 2);
                    LandSpace.op3IndexOrig = LandSpace.op3Index;
                    switch (LandSpace.op3FileOrig) {
                        case 11:
                            LandSpace.op3Index = LandSpace.op3Word;
                            LandSpace.op3Word = 0;
                            break;
                    }
                    if (elements.get(selectedIndex).resetSubBlock(2)) {
                        LandSpace.useConstant1 = true;
                        LandSpace.constantA = elements.get(selectedIndex).getStart(2);
                        LandSpace.op3Label = "";
                    } else {
                        LandSpace.useConstant1 = false;
                    }
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.blockDialogPending = true;
                    edit = false;
                    break;
                // FLL checks slot 0 for a constant but stores it in constantB with useConstant2,
                // blanking op1Label. A constant in slot 2 goes to constantA instead.
                case FLL:
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.placedTool = LandSpace.selectedObj;
                    LandSpace.op1Label = elements.get(selectedIndex).formatLabel(0, 0, 0);
                    LandSpace.op1File = elements.get(selectedIndex).findSubBlock(0, 0, 0);
                    LandSpace.op1FileOrig = LandSpace.op1File;
                    LandSpace.op1Word = elements.get(selectedIndex).countSubBlocks(0, 0, 0);
                    LandSpace.op1WordOrig = LandSpace.op1Word;
                    LandSpace.op1Index = elements.get(selectedIndex).getSubBlockState(0, 0, 0);
                    LandSpace.op1IndexOrig = LandSpace.op1Index;
                    if (elements.get(selectedIndex).resetSubBlock(0)) {
                        LandSpace.useConstant2 = true;
                        LandSpace.constantB = elements.get(selectedIndex).getStart(0);
                        LandSpace.op1Label = "";
                    } else {
                        LandSpace.useConstant2 = false;
                    }
                    LandSpace.op2Label = elements.get(selectedIndex).formatLabel(0, 0, 1);
                    LandSpace.op2File = elements.get(selectedIndex).findSubBlock(0, 0, 1);
                    LandSpace.op2FileOrig = LandSpace.op2File;
                    LandSpace.op2Word = elements.get(selectedIndex).countSubBlocks(0, 0, 1);
                    LandSpace.op2WordOrig = LandSpace.op2Word;
                    LandSpace.op2Index = elements.get(selectedIndex).getSubBlockState(0, 0, 1);
                    LandSpace.op2IndexOrig = LandSpace.op2Index;
                    switch (LandSpace.op2FileOrig) {
                        case 11:
                            LandSpace.op2Index = LandSpace.op2Word;
                            LandSpace.op2Word = 0;
                            break;
                    }
                    LandSpace.op3Label = elements.get(selectedIndex).formatLabel(0, 0, 2);
                    LandSpace.op3File = elements.get(selectedIndex).findSubBlock(0, 0, 2);
                    LandSpace.op3FileOrig = LandSpace.op3File;
                    LandSpace.op3Word = elements.get(selectedIndex).countSubBlocks(0, 0, 2);
                    LandSpace.op3WordOrig = LandSpace.op3Word;
                    LandSpace.op3Index = elements.get(selectedIndex).getSubBlockState(0, 0, 2);
                    LandSpace.op3IndexOrig = LandSpace.op3Index;
                    switch (LandSpace.op3FileOrig) {
                        case 11:
                            LandSpace.op3Index = LandSpace.op3Word;
                            LandSpace.op3Word = 0;
                            break;
                    }
                    if (elements.get(selectedIndex).resetSubBlock(2)) {
                        LandSpace.useConstant1 = true;
                        LandSpace.constantA = elements.get(selectedIndex).getStart(2);
                        LandSpace.op3Label = "";
                    } else {
                        LandSpace.useConstant1 = false;
                    }
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.blockDialogPending = true;
                    edit = false;
                    break;
                // MOV checks slot 0 for a constant and stores it in constantA, blanking op1Label.
                // Slot 1 is read as an address only.
                case MOV:
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.placedTool = LandSpace.selectedObj;
                    LandSpace.op1Label = elements.get(selectedIndex).formatLabel(0, 0, 0);
                    LandSpace.op1File = elements.get(selectedIndex).findSubBlock(0, 0, 0);
                    LandSpace.op1FileOrig = LandSpace.op1File;
                    LandSpace.op1Word = elements.get(selectedIndex).countSubBlocks(0, 0, 0);
                    LandSpace.op1WordOrig = LandSpace.op1Word;
                    LandSpace.op1Index = elements.get(selectedIndex).getSubBlockState(0, 0, 0);
                    LandSpace.op1IndexOrig = LandSpace.op1Index;
                    if (elements.get(selectedIndex).resetSubBlock(0)) {
                        LandSpace.useConstant1 = true;
                        LandSpace.constantA = elements.get(selectedIndex).getStart(0);
                        LandSpace.op1Label = "";
                    } else {
                        LandSpace.useConstant1 = false;
                    }
                    LandSpace.op2Label = elements.get(selectedIndex).formatLabel(0, 0, 1);
                    LandSpace.op2File = elements.get(selectedIndex).findSubBlock(0, 0, 1);
                    LandSpace.op2FileOrig = LandSpace.op2File;
                    LandSpace.op2Word = elements.get(selectedIndex).countSubBlocks(0, 0, 1);
                    LandSpace.op2WordOrig = LandSpace.op2Word;
                    LandSpace.op2Index = elements.get(selectedIndex).getSubBlockState(0, 0, 1);
                    LandSpace.op2IndexOrig = LandSpace.op2Index;
                    switch (LandSpace.op2FileOrig) {
                        case 11:
                            LandSpace.op2Index = LandSpace.op2Word;
                            LandSpace.op2Word = 0;
                            break;
                    }
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.blockDialogPending = true;
                    edit = false;
                    break;
                // MVM reads three addresses. Slot 1 may hold constantB and slot 2 constantA, and
                // each blanks the label of its own operand.
                case MVM:
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.placedTool = LandSpace.selectedObj;
                    LandSpace.op1Label = elements.get(selectedIndex).formatLabel(0, 0, 0);
                    LandSpace.op1File = elements.get(selectedIndex).findSubBlock(0, 0, 0);
                    LandSpace.op1FileOrig = LandSpace.op1File;
                    LandSpace.op1Word = elements.get(selectedIndex).countSubBlocks(0, 0, 0);
                    LandSpace.op1WordOrig = LandSpace.op1Word;
                    LandSpace.op1Index = elements.get(selectedIndex).getSubBlockState(0, 0, 0);
                    LandSpace.op1IndexOrig = LandSpace.op1Index;
                    LandSpace.op2Label = elements.get(selectedIndex).formatLabel(0, 0, 1);
                    LandSpace.op2File = elements.get(selectedIndex).findSubBlock(0, 0, 1);
                    LandSpace.op2FileOrig = LandSpace.op2File;
                    LandSpace.op2Word = elements.get(selectedIndex).countSubBlocks(0, 0, 1);
                    LandSpace.op2WordOrig = LandSpace.op2Word;
                    LandSpace.op2Index = elements.get(selectedIndex).getSubBlockState(0, 0, 1);
                    LandSpace.op2IndexOrig = LandSpace.op2Index;
                    switch (LandSpace.op2FileOrig) {
                        case 11:
                            LandSpace.op2Index = LandSpace.op2Word;
                            LandSpace.op2Word = 0;
                            break;
                    }
                    if (elements.get(selectedIndex).resetSubBlock(1)) {
                        LandSpace.useConstant2 = true;
                        LandSpace.constantB = elements.get(selectedIndex).getStart(1);
                        LandSpace.op2Label = "";
                    } else {
                        LandSpace.useConstant2 = false;
                    }
                    LandSpace.op3Label = elements.get(selectedIndex).formatLabel(0, 0, 2);
                    LandSpace.op3File = elements.get(selectedIndex).findSubBlock(0, 0, 2);
                    LandSpace.op3FileOrig = LandSpace.op3File;
                    LandSpace.op3Word = elements.get(selectedIndex).countSubBlocks(0, 0, 2);
                    LandSpace.op3WordOrig = LandSpace.op3Word;
                    LandSpace.op3Index = elements.get(selectedIndex).getSubBlockState(0, 0, 2);
                    LandSpace.op3IndexOrig = LandSpace.op3Index;
                    switch (LandSpace.op3FileOrig) {
                        case 11:
                            LandSpace.op3Index = LandSpace.op3Word;
                            LandSpace.op3Word = 0;
                            break;
                    }
                    if (elements.get(selectedIndex).resetSubBlock(2)) {
                        LandSpace.useConstant1 = true;
                        LandSpace.constantA = elements.get(selectedIndex).getStart(2);
                        LandSpace.op3Label = "";
                    } else {
                        LandSpace.useConstant1 = false;
                    }
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.blockDialogPending = true;
                    edit = false;
                    break;
                // SCL reads four slots. A constant in slot 1 fills constantA and one in slot 2
                // fills constantB. Slot 3 is read as an address with no adjustment and no constant
                // check.
                case SCL:
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.placedTool = LandSpace.selectedObj;
                    LandSpace.op1Label = elements.get(selectedIndex).formatLabel(0, 0, 0);
                    LandSpace.op1File = elements.get(selectedIndex).findSubBlock(0, 0, 0);
                    LandSpace.op1FileOrig = LandSpace.op1File;
                    LandSpace.op1Word = elements.get(selectedIndex).countSubBlocks(0, 0, 0);
                    LandSpace.op1WordOrig = LandSpace.op1Word;
                    LandSpace.op1Index = elements.get(selectedIndex).getSubBlockState(0, 0, 0);
                    LandSpace.op1IndexOrig = LandSpace.op1Index;
                    LandSpace.op2Label = elements.get(selectedIndex).formatLabel(0, 0, 1);
                    LandSpace.op2File = elements.get(selectedIndex).findSubBlock(0, 0, 1);
                    LandSpace.op2FileOrig = LandSpace.op2File;
                    LandSpace.op2Word = elements.get(selectedIndex).countSubBlocks(0, 0, 1);
                    LandSpace.op2WordOrig = LandSpace.op2Word;
                    LandSpace.op2Index = elements.get(selectedIndex).getSubBlockState(0, 0, 1);
                    LandSpace.op2IndexOrig = LandSpace.op2Index;
                    switch (LandSpace.op2FileOrig) {
                        case 11:
                            LandSpace.op2Index = LandSpace.op2Word;
                            LandSpace.op2Word = 0;
                            break;
                    }
                    if (elements.get(selectedIndex).resetSubBlock(1)) {
                        LandSpace.useConstant1 = true;
                        LandSpace.constantA = elements.get(selectedIndex).getStart(1);
                        LandSpace.op2Label = "";
                    } else {
                        LandSpace.useConstant1 = false;
                    }
                    LandSpace.op3Label = elements.get(selectedIndex).formatLabel(0, 0, 2);
                    LandSpace.op3File = elements.get(selectedIndex).findSubBlock(0, 0, 2);
                    LandSpace.op3FileOrig = LandSpace.op3File;
                    LandSpace.op3Word = elements.get(selectedIndex).countSubBlocks(0, 0, 2);
                    LandSpace.op3WordOrig = LandSpace.op3Word;
                    LandSpace.op3Index = elements.get(selectedIndex).getSubBlockState(0, 0, 2);
                    LandSpace.op3IndexOrig = LandSpace.op3Index;
                    switch (LandSpace.op3FileOrig) {
                        case 11:
                            LandSpace.op3Index = LandSpace.op3Word;
                            LandSpace.op3Word = 0;
                            break;
                    }
                    if (elements.get(selectedIndex).resetSubBlock(2)) {
                        LandSpace.useConstant2 = true;
                        LandSpace.constantB = elements.get(selectedIndex).getStart(2);
                        LandSpace.op3Label = "";
                    } else {
                        LandSpace.useConstant2 = false;
                    }
                    // The fourth SCL operand, from slot 3, is copied exactly as read.
                    LandSpace.op4Label = elements.get(selectedIndex).formatLabel(0, 0, 3);
                    LandSpace.op4File = elements.get(selectedIndex).findSubBlock(0, 0, 3);
                    LandSpace.op4FileOrig = LandSpace.op4File;
                    LandSpace.op4Word = elements.get(selectedIndex).countSubBlocks(0, 0, 3);
                    LandSpace.op4WordOrig = LandSpace.op4Word;
                    LandSpace.op4Index = elements.get(selectedIndex).getSubBlockState(0, 0, 3);
                    LandSpace.op4IndexOrig = LandSpace.op4Index;
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.blockDialogPending = true;
                    edit = false;
                    break;
                // SCP reads six slots. Constants in slots 1 to 4 fill constantA to constantD in
                // that order, and each blanks the label of its operand. Slot 5 is read raw with no
                // adjustment.
                case SCP:
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.placedTool = LandSpace.selectedObj;
                    LandSpace.op1Label = elements.get(selectedIndex).formatLabel(0, 0, 0);
                    LandSpace.op1File = elements.get(selectedIndex).findSubBlock(0, 0, 0);
                    LandSpace.op1FileOrig = LandSpace.op1File;
                    LandSpace.op1Word = elements.get(selectedIndex).countSubBlocks(0, 0, 0);
                    LandSpace.op1WordOrig = LandSpace.op1Word;
                    LandSpace.op1Index = elements.get(selectedIndex).getSubBlockState(0, 0, 0);
                    LandSpace.op1IndexOrig = LandSpace.op1Index;
                    LandSpace.op2Label = elements.get(selectedIndex).formatLabel(0, 0, 1);
                    LandSpace.op2File = elements.get(selectedIndex).findSubBlock(0, 0, 1);
                    LandSpace.op2FileOrig = LandSpace.op2File;
                    LandSpace.op2Word = elements.get(selectedIndex).countSubBlocks(0, 0, 1);
                    LandSpace.op2WordOrig = LandSpace.op2Word;
                    LandSpace.op2Index = elements.get(selectedIndex).getSubBlockState(0, 0, 1);
                    LandSpace.op2IndexOrig = LandSpace.op2Index;
                    switch (LandSpace.op2FileOrig) {
                        case 11:
                            LandSpace.op2Index = LandSpace.op2Word;
                            LandSpace.op2Word = 0;
                            break;
                    }
                    if (elements.get(selectedIndex).resetSubBlock(1)) {
                        LandSpace.useConstant1 = true;
                        LandSpace.constantA = elements.get(selectedIndex).getStart(1);
                        LandSpace.op2Label = "";
                    } else {
                        LandSpace.useConstant1 = false;
                    }
                    LandSpace.op3Label = elements.get(selectedIndex).formatLabel(0, 0, 2);
                    LandSpace.op3File = elements.get(selectedIndex).findSubBlock(0, 0, 2);
                    LandSpace.op3FileOrig = LandSpace.op3File;
                    LandSpace.op3Word = elements.get(selectedIndex).countSubBlocks(0, 0, 2);
                    LandSpace.op3WordOrig = LandSpace.op3Word;
                    LandSpace.op3Index = elements.get(selectedIndex).getSubBlockState(0, 0, 2);
                    LandSpace.op3IndexOrig = LandSpace.op3Index;
                    switch (LandSpace.op3FileOrig) {
                        case 11:
                            LandSpace.op3Index = LandSpace.op3Word;
                            LandSpace.op3Word = 0;
                            break;
                    }
                    if (elements.get(selectedIndex).resetSubBlock(2)) {
                        LandSpace.useConstant2 = true;
                        LandSpace.constantB = elements.get(selectedIndex).getStart(2);
                        LandSpace.op3Label = "";
                    } else {
                        LandSpace.useConstant2 = false;
                    }
                    LandSpace.op4Label = elements.get(selectedIndex).formatLabel(0, 0, 3);
                    LandSpace.op4File = elements.get(selectedIndex).findSubBlock(0, 0, 3);
                    LandSpace.op4FileOrig = LandSpace.op4File;
                    LandSpace.op4Word = elements.get(selectedIndex).countSubBlocks(0, 0, 3);
                    LandSpace.op4WordOrig = LandSpace.op4Word;
                    LandSpace.op4Index = elements.get(selectedIndex).getSubBlockState(0, 0, 3);
                    LandSpace.op4IndexOrig = LandSpace.op4Index;
                    switch (LandSpace.op4FileOrig) {
                        case 11:
                            LandSpace.op4Index = LandSpace.op4Word;
                            LandSpace.op4Word = 0;
                            break;
                    }
                    if (elements.get(selectedIndex).resetSubBlock(3)) {
                        LandSpace.useConstant3 = true;
                        LandSpace.constantC = elements.get(selectedIndex).getStart(3);
                        LandSpace.op4Label = "";
                    } else {
                        LandSpace.useConstant3 = false;
                    }
                    LandSpace.op5Label = elements.get(selectedIndex).formatLabel(0, 0, 4);
                    LandSpace.op5File = elements.get(selectedIndex).findSubBlock(0, 0, 4);
                    LandSpace.op5FileOrig = LandSpace.op5File;
                    LandSpace.op5Word = elements.get(selectedIndex).countSubBlocks(0, 0, 4);
                    LandSpace.op5WordOrig = LandSpace.op5Word;
                    LandSpace.op5Index = elements.get(selectedIndex).getSubBlockState(0, 0, 4);
                    LandSpace.op5IndexOrig = LandSpace.op5Index;
                    switch (LandSpace.op5FileOrig) {
                        case 11:
                            LandSpace.op5Index = LandSpace.op5Word;
                            LandSpace.op5Word = 0;
                            break;
                    }
                    if (elements.get(selectedIndex).resetSubBlock(4)) {
                        LandSpace.useConstant4 = true;
                        LandSpace.constantD = elements.get(selectedIndex).getStart(4);
                        LandSpace.op5Label = "";
                    } else {
                        LandSpace.useConstant4 = false;
                    }
                    // The sixth operand, slot 5, takes no code-11 swap and no constant check.
                    LandSpace.op6Label = elements.get(selectedIndex).formatLabel(0, 0, 5);
                    LandSpace.op6File = elements.get(selectedIndex).findSubBlock(0, 0, 5);
                    LandSpace.op6FileOrig = LandSpace.op6File;
                    LandSpace.op6Word = elements.get(selectedIndex).countSubBlocks(0, 0, 5);
                    LandSpace.op6WordOrig = LandSpace.op6Word;
                    LandSpace.op6Index = elements.get(selectedIndex).getSubBlockState(0, 0, 5);
                    LandSpace.op6IndexOrig = LandSpace.op6Index;
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.blockDialogPending = true;
                    edit = false;
                    break;
                // SQC and SQO read addresses from slots 0 to 2, with a possible constant in slot
                // 1, and slot 2 gets no code-11 swap. Slots 3 and 4 are forced constants in
                // constantB and constantC.
                case SQC:
                case SQO:
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.placedTool = LandSpace.selectedObj;
                    LandSpace.op1Label = elements.get(selectedIndex).formatLabel(0, 0, 0);
                    LandSpace.op1File = elements.get(selectedIndex).findSubBlock(0, 0, 0);
                    LandSpace.op1FileOrig = LandSpace.op1File;
                    LandSpace.op1Word = elements.get(selectedIndex).countSubBlocks(0, 0, 0);
                    LandSpace.op1WordOrig = LandSpace.op1Word;
                    LandSpace.op1Index = elements.get(selectedIndex).getSubBlockState(0, 0, 0);
                    LandSpace.op1IndexOrig = LandSpace.op1Index;
                    LandSpace.op2Label = elements.get(selectedIndex).formatLabel(0, 0, 1);
                    LandSpace.op2File = elements.get(selectedIndex).findSubBlock(0, 0, 1);
                    LandSpace.op2FileOrig = LandSpace.op2File;
                    LandSpace.op2Word = elements.get(selectedIndex).countSubBlocks(0, 0, 1);
                    LandSpace.op2WordOrig = LandSpace.op2Word;
                    LandSpace.op2Index = elements.get(selectedIndex).getSubBlockState(0, 0, 1);
                    LandSpace.op2IndexOrig = LandSpace.op2Index;
                    switch (LandSpace.op2FileOrig) {
                        case 11:
                            LandSpace.op2Index = LandSpace.op2Word;
                            LandSpace.op2Word = 0;
                            break;
                    }
                    if (elements.get(selectedIndex).resetSubBlock(1)) {
                        LandSpace.useConstant1 = true;
                        LandSpace.constantA = elements.get(selectedIndex).getStart(1);
                        LandSpace.op2Label = "";
                    } else {
                        LandSpace.useConstant1 = false;
                    }
                    LandSpace.op3Label = elements.get(selectedIndex).formatLabel(0, 0, 2);
                    LandSpace.op3File = elements.get(selectedIndex).findSubBlock(0, 0, 2);
                    LandSpace.op3FileOrig = LandSpace.op3File;
                    LandSpace.op3Word = elements.get(selectedIndex).countSubBlocks(0, 0, 2);
                    LandSpace.op3WordOrig = LandSpace.op3Word;
                    LandSpace.op3Index = elements.get(selectedIndex).getSubBlockState(0, 0, 2);
                    LandSpace.op3IndexOrig = LandSpace.op3Index;
                    LandSpace.useConstant2 = true;
                    LandSpace.constantB = elements.get(selectedIndex).getStart(3);
                    LandSpace.useConstant3 = true;
                    LandSpace.constantC = elements.get(selectedIndex).getStart(4);
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.blockDialogPending = true;
                    edit = false;
                    break;
                // SQL reads addresses from slots 0 and 1, with slot 1 possibly a constant, and
                // forced constants from slots 2 and 3.
                case SQL:
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.placedTool = LandSpace.selectedObj;
                    LandSpace.op1Label = elements.get(selectedIndex).formatLabel(0, 0, 0);
                    LandSpace.op1File = elements.get(selectedIndex).findSubBlock(0, 0, 0);
                    LandSpace.op1FileOrig = LandSpace.op1File;
                    LandSpace.op1Word = elements.get(selectedIndex).countSubBlocks(0, 0, 0);
                    LandSpace.op1WordOrig = LandSpace.op1Word;
                    LandSpace.op1Index = elements.get(selectedIndex).getSubBlockState(0, 0, 0);
                    LandSpace.op1IndexOrig = LandSpace.op1Index;
                    LandSpace.op2Label = elements.get(selectedIndex).formatLabel(0, 0, 1);
                    LandSpace.op2File = elements.get(selectedIndex).findSubBlock(0, 0, 1);
                    LandSpace.op2FileOrig = LandSpace.op2File;
                    LandSpace.op2Word = elements.get(selectedIndex).countSubBlocks(0, 0, 1);
                    LandSpace.op2WordOrig = LandSpace.op2Word;
                    LandSpace.op2Index = elements.get(selectedIndex).getSubBlockState(0, 0, 1);
                    LandSpace.op2IndexOrig = LandSpace.op2Index;
                    switch (LandSpace.op2FileOrig) {
                        case 11:
                            LandSpace.op2Index = LandSpace.op2Word;
                            LandSpace.op2Word = 0;
                            break;
                    }
                    if (elements.get(selectedIndex).resetSubBlock(1)) {
                        LandSpace.useConstant1 = true;
                        LandSpace.constantA = elements.get(selectedIndex).getStart(1);
                        LandSpace.op2Label = "";
                    } else {
                        LandSpace.useConstant1 = false;
                    }
                    LandSpace.useConstant2 = true;
                    LandSpace.constantB = elements.get(selectedIndex).getStart(2);
                    LandSpace.useConstant3 = true;
                    LandSpace.constantC = elements.get(selectedIndex).getStart(3);
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.blockDialogPending = true;
                    edit = false;
                    break;
                // Contacts are edited per cell, not as a whole block. The selected cell is copied
                // into placedLine and placedColumn, and its address is read from slot 0 of that
                // cell. Each value is kept twice: bitFile with fileIndex, bitWord with
                // selectedAddress, and bitIndex with selectedElement. These cases set dialogOpen
                // instead of blockDialogPending and leave edit true so the follow-up below runs.
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.placedLine = selectedX;
                    LandSpace.placedColumn = selectedY;
                    LandSpace.placedTool = LandSpace.selectedObj;
                    // Address reads here use the selected cell's coordinates instead of row 0 and
                    // column 0.
                    LandSpace.selectedAddressText = elements.get(selectedIndex).formatLabel(selectedX, selectedY, 0);
                    LandSpace.bitFile = elements.get(selectedIndex).findSubBlock(selectedX, selectedY, 0);
                    LandSpace.fileIndex = LandSpace.bitFile;
                    // The file type is worked out from the raw code in fileIndex, never from the
                    // adjusted bitFile. For coils, bitFile is decremented first, but the type
                    // lookup still sees the original value.
                    LandSpace.selectedFileType = LadderLogic.fromFileCode(LandSpace.fileIndex);
                    LandSpace.bitWord = elements.get(selectedIndex).countSubBlocks(selectedX, selectedY, 0);
                    LandSpace.selectedAddress = LandSpace.bitWord;
                    LandSpace.bitIndex = elements.get(selectedIndex).getSubBlockState(selectedX, selectedY, 0);
                    LandSpace.selectedElement = LandSpace.bitIndex;
                    LandSpace.dialogOpen = true;
                    edit = true;
                    break;
                // Coils read the same cell fields as contacts. The only difference is that bitFile
                // ends one below fileIndex, so a raw code of 6 gives fileIndex 6 and bitFile 5.
                case COIL:
                case NEGATE_COIL:
                case LATCH:
                case UNLATCH:
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.placedLine = selectedX;
                    LandSpace.placedColumn = selectedY;
                    LandSpace.placedTool = LandSpace.selectedObj;
                    LandSpace.selectedAddressText = elements.get(selectedIndex).formatLabel(selectedX, selectedY, 0);
                    LandSpace.bitFile = elements.get(selectedIndex).findSubBlock(selectedX, selectedY, 0);
                    LandSpace.fileIndex = LandSpace.bitFile;
                    LandSpace.bitFile--;
                    LandSpace.selectedFileType = LadderLogic.fromFileCode(LandSpace.fileIndex);
                    LandSpace.bitWord = elements.get(selectedIndex).countSubBlocks(selectedX, selectedY, 0);
                    LandSpace.selectedAddress = LandSpace.bitWord;
                    LandSpace.bitIndex = elements.get(selectedIndex).getSubBlockState(selectedX, selectedY, 0);
                    LandSpace.selectedElement = LandSpace.bitIndex;
                    LandSpace.dialogOpen = true;
                    edit = true;
                    break;
                // COMMENT copies the element's text field into op1Label and sets
                // blockDialogPending. No slots are read.
                case COMMENT:
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.placedTool = LandSpace.selectedObj;
                    LandSpace.op1Label = elements.get(selectedIndex).text;
                    LandSpace.selectedLine = selectedIndex;
                    LandSpace.blockDialogPending = true;
                    edit = false;
                    break;
                // Any other object, such as a plain rung or NOTHING, reads nothing but leaves edit
                // true. configureOperandTypes and the filter adjustment below then run on the
                // fileIndex and bitIndex already held on LandSpace.
                default:
                    edit = true;
                    break;
            }
            // After a bit edit the operand types are configured. Then, unless the display filter
            // is ALL_WORDS, raw codes 3, 4 and 5 lower bitIndex by 2. selectedElement was copied
            // before this, so it keeps the unlowered value. Example: code 5 with bitIndex 10
            // leaves bitIndex 8 and selectedElement 10.
            if (edit) {
                LadderLogic.configureOperandTypes();
                if (!LandSpace.displayFilter.equals(LandSpace.DisplayFilter.ALL_WORDS)) {
                    switch (LandSpace.fileIndex) {
                        case 3:
                        case 4:
                        case 5:
                            LandSpace.bitIndex -= 2;
                            break;
                    }
                }
            }
        } else if (LandSpace.editAction.equals(LandSpace.EditAction.DELETE)) {
            LandSpace.editAction = LandSpace.EditAction.IDLE;
            LandSpace.postEditAction = LandSpace.editAction;
            if (LandSpace.deleteRequested) {
                LandSpace.deleteRequested = false;
                selectedIndex = LandSpace.selectedLine;
                selectedX = LandSpace.placedLine;
                selectedY = LandSpace.placedColumn;
                LandSpace.selectedObj = LandSpace.placedTool;
            }
            // Cell-level objects change only the element they sit in, while every other object
            // removes the whole element from the line.
            switch (LandSpace.selectedObj) {
                case SUB_RUNG:
                    // A sub-rung cell is passed to clearSubBlock, a contact to removeSubBlock and
                    // a coil to toggleSubBlock. In all three the element itself stays in the line
                    // and no relayout runs.
                    elements.get(selectedIndex).clearSubBlock(selectedX, selectedY);
                    break;
                case NO:
                case NC:
                case RISING:
                case FALLING:
                    elements.get(selectedIndex).removeSubBlock(selectedX, selectedY);
                    break;
                case COIL:
                case NEGATE_COIL:
                case LATCH:
                case UNLATCH:
                    elements.get(selectedIndex).toggleSubBlock(selectedX, selectedY);
                    break;
                default:
                    // A label's numbers must be released before removeIndex, because they are read
                    // from the element that is about to go.
                    if (LandSpace.selectedObj.equals(LandSpace.SubObj.LBL)) {
                        int labelIndex = elements.get(selectedIndex).countSubBlocks(0, 0, 1);
                        int labelState = elements.get(selectedIndex).getSubBlockState(0, 0, 1);
                        LandSpace.ladderData.binaries.setUsed(labelIndex, labelState, false);
                    }
                    elements.removeIndex(selectedIndex);
                    // Removing the first element leaves its successor at its old slot, so that
                    // element is moved to slot 0 before relayout chains the rest. Example: with A
                    // at slot 0 followed by B and C, removing A puts B at slot 0 and C at B's end
                    // slot. When the last element is removed, both calls see an empty line and do
                    // nothing.
                    if (selectedIndex == 0) {
                        relayoutFirst();
                    }
                    relayout();
                    break;
            }
        }

        // heightLimit is the drag distance on the 100-per-row scale, used only while an idle,
        // scrollable view is being dragged; scrollDelta 0.3 gives 30. At all other times it is 0.
        float heightLimit;
        if ((LandSpace.scrollEnabled && LandSpace.editAction.equals(LandSpace.EditAction.IDLE)) && LandSpace.dragging) {
            heightLimit = LandSpace.scrollDelta * 100;
        } else {
            heightLimit = 0f;
        }
        // canRelayout notes whether any element reported isEditable this frame. Such elements get
        // refresh, and the line is rechained once after the loop.
        boolean canRelayout = false;
        // rowCount adds up getRowCount over every element, visible or not, and feeds the scroll
        // limit below.
        int rowCount = 0;
        int limit = elements.size;
        // textItems is rebuilt from scratch every frame, so items from elements that scrolled out
        // of view do not linger.
        LandSpace.textItems.clear();
        boolean insideLoop;
        for (int i = 0; i < limit; i++) {
            // An element counts as visible when isVisible accepts the scroll amount less the drag
            // delta. The same flag is passed to updateLayout and gates both kinds of text below.
            insideLoop = elements.get(i).isVisible(height - LandSpace.scrollDelta);
            // Every element is laid out each frame, visible or not, with its position i, the frame
            // delta, the backtrace flag, the raw x and the scroll-shifted y.
            elements.get(i).updateLayout(delta, backtrace, x, yOffset, i, insideLoop);
            rowCount += elements.get(i).getRowCount();
            if (elements.get(i).isEditable()) {
                canRelayout = true;
                elements.get(i).refresh();
            }
            // clearRequested is tested inside the loop, and it is reset only after the loop ends,
            // so every element in this pass gets clearSubBlocks.
            if (LandSpace.clearRequested) {
                elements.get(i).clearSubBlocks();
            }
            if (insideLoop) {
                // Sub-block text is collected only from visible elements that containsPoint
                // accepts, given the scroll on the 100-per-row scale and the drag offset.
                if (elements.get(i).containsPoint(height * 100, heightLimit)) {
                    LandSpace.textItems.addAll(elements.get(i).getSubBlocks());
                }
            }
            if (insideLoop) {
                // line number shown at the left edge of the rung
                float finalHeight = elements.get(i).getTopRow() * 100f;
                // This converts the rung's top row into a screen y for the line number, measured
                // from the top of a 1080-unit-high screen. For example, top row 2, height 0 and no
                // drag gives 1080 - 200 - 74 - panelOffset, which is 806 - panelOffset.
                float screenHeightCoord = 1080 - (finalHeight - (height * 100) + heightLimit) - 74f - LandSpace.panelOffset;
                // Line numbers start at 1 and sit at x 25. The text is built from i + 1 by string
                // concatenation.
                LandSpace.textItems.add(new LabeledPoint(0, new Vector2(25, screenHeightCoord), "" + (i + 1)));
            }
        }
        // The rechain runs once, after all elements have been refreshed, and only with at least
        // two elements, since relayoutFromSecond leaves element 0 where it is.
        if (canRelayout && limit > 1) {
            relayoutFromSecond();
        }
        // scrollEnabled and the clamp are updated only on frames without a drag.
        if (!LandSpace.dragging) {
            // Scrolling is turned on once the rows exceed 8. The scroll is then limited so that at
            // most rowCount - 3 rows can move above the top. For example, 12 rows with scaleFactor 1.2
            // allow scrollY down to -10.8. With 8 rows or fewer, scrolling is off and the view is
            // reset to the top.
            if (rowCount > 8) {
                LandSpace.scrollEnabled = true;
                int rowTotal = rowCount - 3;
                float testVal = rowTotal * LandSpace.scaleFactor;
                if (Math.abs(LandSpace.scrollY) > testVal) {
                    LandSpace.scrollY = testVal * -1f;
                }
            } else {
                LandSpace.scrollEnabled = false;
                LandSpace.scrollY = 0f;
            }
        }
        // Reset after the element loop, so the clear request acts on exactly one frame.
        if (LandSpace.clearRequested) {
            LandSpace.clearRequested = false;
        }
    }

    /**
     * Finds the element under a touch and, where possible, a cell in it. It returns true only when
     * it picks a cell, which sets selectedX and selectedY, or a whole LEFT or RIGHT block, which
     * sets LandSpace.selectedObj. On false, selectedIndex may still hold the element that was hit,
     * for example a block whose lineStyle is neither LEFT nor RIGHT.
     */
    public boolean selectAt(float touchX, float touchY) {
        int size = elements.size;
        if (size > 0) {
            float yOffset = touchY - LandSpace.scrollY;
            SubBlockBase candidate;
            // The selection is cleared before the scan, so a miss leaves -1 in all three fields.
            // On an empty line this step is skipped and the old values stay.
            selectedIndex = -1;
            selectedX = -1;
            selectedY = -1;
            LandSpace.SubObj type = LandSpace.SubObj.NOTHING;
            LandSpace.Direction orientation = LandSpace.Direction.NORMAL;
            // The first element containing the shifted y wins, unlike the add step, which keeps
            // the last match.
            for (int i = 0; i < size; i++) {
                candidate = elements.get(i);
                boolean result = candidate.containsY(yOffset);
                if (result) {
                    selectedIndex = i;
                    type = candidate.blockType;
                    orientation = candidate.lineStyle;
                    break;
                }
            }
            if (selectedIndex > -1) {
                switch (type) {
                    // Rungs resolve only to a cell. LandSpace.selectedObj is not changed for them
                    // here.
                    case RUNG:
                        Vector2 line;
                        line = elements.get(selectedIndex).getPointAt(touchX, yOffset);
                        // getPointAt reports a miss with y equal to -1, and then no cell is
                        // selected.
                        if (line.y != -1f) {
                            // The cast drops any fraction, so a point of (2.7, 5.0) selects cell
                            // 2, 5.
                            selectedX = (int) line.x;
                            selectedY = (int) line.y;
                            return true;
                        }
                        // A miss on a rung returns false with selectedX and selectedY at -1 but
                        // selectedIndex still set.
                        break;
                    default:
                        switch (orientation) {
                            // For a LEFT block, an x of 3 or more picks the whole block, and a
                            // touch left of 3 is looked up as a cell. Example: x 2.5 goes to
                            // getPointAt, while x 3.0 selects the block and leaves selectedX and
                            // selectedY at -1.
                            case LEFT:
                                if (touchX >= 3f) {
                                    LandSpace.selectedObj = type;
                                    return true;
                                } else {
                                    line = elements.get(selectedIndex).getPointAt(touchX, yOffset);
                                    if (line.y != -1f) {
                                        selectedX = (int) line.x;
                                        selectedY = (int) line.y;
                                        return true;
                                    }
                                }
                                break;
                            // RIGHT uses 9 as the dividing x in the same way, so x 8.9 is a cell
                            // lookup and 9.0 picks the block.
                            case RIGHT:
                                if (touchX >= 9f) {
                                    LandSpace.selectedObj = type;
                                    return true;
                                } else {
                                    line = elements.get(selectedIndex).getPointAt(touchX, yOffset);
                                    if (line.y != -1f) {
                                        selectedX = (int) line.x;
                                        selectedY = (int) line.y;
                                        return true;
                                    }
                                }
                                break;
                            // Any other lineStyle returns false even though selectedIndex now
                            // points at the element.
                            default:
                                break;
                        }
                        break;
                }
            }
        }
        return false;
    }

    /**
     * Returns the array held by this object rather than a copy. Changes made through it skip the
     * relayout this class does after its own inserts and removals.
     */
    public Array<SubBlockBase> getElements() {
        return elements;
    }

    /**
     * Calls setSubBlockValue on each element with the same arguments describe passes to
     * describeValue: index, the element's position and scrollY. Nothing else is done here.
     */
    public void drawAll(int index, float scrollY) {
        int size = elements.size;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                elements.get(i).setSubBlockValue(index, i, scrollY);
            }
        }
    }

    /**
     * Works the same way as selectAt, with the same rules for the dividing points and for a miss,
     * but looks cells up through getCornerPoint.
     */
    public boolean selectSubAt(float touchX, float touchY) {
        int size = elements.size;
        if (size > 0) {
            float yOffset = touchY - LandSpace.scrollY;
            SubBlockBase candidate;
            selectedIndex = -1;
            selectedX = -1;
            selectedY = -1;
            LandSpace.SubObj type = LandSpace.SubObj.NOTHING;
            LandSpace.Direction orientation = LandSpace.Direction.NORMAL;
            for (int i = 0; i < size; i++) {
                candidate = elements.get(i);
                boolean result = candidate.containsY(yOffset);
                if (result) {
                    selectedIndex = i;
                    type = candidate.blockType;
                    orientation = candidate.lineStyle;
                    break;
                }
            }
            if (selectedIndex > -1) {
                switch (type) {
                    case RUNG:
                        Vector2 line;
                        // A y of -1 from getCornerPoint marks a miss, as with getPointAt in
                        // selectAt.
                        line = elements.get(selectedIndex).getCornerPoint(touchX, yOffset);
                        if (line.y != -1f) {
                            selectedX = (int) line.x;
                            selectedY = (int) line.y;
                            return true;
                        }
                        break;
                    default:
                        switch (orientation) {
                            case LEFT:
                                if (touchX >= 3f) {
                                    LandSpace.selectedObj = type;
                                    return true;
                                } else {
                                    line = elements.get(selectedIndex).getCornerPoint(touchX, yOffset);
                                    if (line.y != -1f) {
                                        selectedX = (int) line.x;
                                        selectedY = (int) line.y;
                                        return true;
                                    }
                                }
                                break;
                            case RIGHT:
                                if (touchX >= 9f) {
                                    LandSpace.selectedObj = type;
                                    return true;
                                } else {
                                    line = elements.get(selectedIndex).getCornerPoint(touchX, yOffset);
                                    if (line.y != -1f) {
                                        selectedX = (int) line.x;
                                        selectedY = (int) line.y;
                                        return true;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                }
            }
        }
        return false;
    }

    /**
     * Count of elements, including those out of view.
     */
    public int getSize() {
        return elements.size;
    }

    /**
     * Runs the elements from index start to the end of the line, calling setScrollY(delta) on each in
     * order. It returns true only when an element raised LandSpace.jumpRequested. In that case
     * the index after that element is pushed onto LandSpace.indexStack, so the caller can resume
     * there once the subroutine has run. If start is at or beyond the element count, or the line
     * is empty, nothing runs and the result is false.
     */
    public boolean runFrom(int start, float delta) {
        boolean result = false;
        int limit = elements.size;
        if (start < limit && limit > 0) {
            // foundLabel keeps the outer loop going. Each pass scans from start to the end, and
            // another pass runs only when a pending jump names a target inside the line.
            boolean foundLabel = true;
            while (foundLabel) {
                for (int i = start; i < limit; i++) {
                    // While a jump is active only labels run, until the matching label ends it.
                    if (!LandSpace.jumpActive || elements.get(i) instanceof LabelSprite) elements.get(i).setScrollY(delta);
                    // A pause stops the scan after the current element has already run, and the
                    // elements after it are not run in this call.
                    if (LandSpace.simulationPaused) {
                        break;
                    }
                    // The position after the requesting element is pushed so the caller can resume
                    // there. This method does not clear jumpRequested.
                    if (LandSpace.jumpRequested) {
                        LandSpace.indexStack.add(i + 1);
                        result = true;
                        break;
                    }
                    // A marked label is consumed at once, and the position after it becomes the
                    // jump target, so a label at position 4 gives target 5.
                    if (LandSpace.labelMarked) {
                        LandSpace.labelMarked = false;
                        LandSpace.jumpTarget = i + 1;
                        // A jump taken in this pass resumes after its label through the restart below.
                        if (LandSpace.jumpPending) break;
                    }
                }
                // a pending jump restarts the scan at the target line
                if (LandSpace.jumpPending) {
                    // The pending flag is cleared and the next pass starts at the target. Example:
                    // with 10 elements, a target of 5 scans positions 5 to 9 again, while a target
                    // of 10 ends the loop.
                    LandSpace.jumpPending = false;
                    start = LandSpace.jumpTarget;
                    if (start < limit) {
                        foundLabel = true;
                    } else {
                        foundLabel = false;
                    }
                } else {
                    // Without a pending jump, a single pass is all that runs.
                    foundLabel = false;
                }
            }
        }
        return result;
    }
}
