package com.quavilio.v3d.tool;

import com.quavilio.v3d.editor.v3dAttributeEditor;
import com.quavilio.v3d.event.v3dMouseEvent;
import com.quavilio.v3d.event.v3dToolEvent;
import com.quavilio.v3d.internal.v3dInternalViewHelper;
import com.quavilio.v3d.model.v3dShape;
import com.quavilio.v3d.v3dView;

import java.awt.Dialog;

import javax.media.j3d.Switch;

/**
 * Seleciona shapes da vista
 */

public class v3dSelectionTool
    extends v3dMouseTool {

  private v3dShape _selected_shape = null;

  private Dialog editor = null;

  private v3dToolEvent toolEvent = new v3dToolEvent();

  private v3dIntersect intersect = null;

  private v3dView _view = null;

  private boolean selectOnMove = false;
  private int type = -1;

  /**
   * The modifier must equal the event modifiers exactly for any handler here to react. Move
   * selection starts off.
   */
  public v3dSelectionTool(int modifiers, v3dView view) {
    super();
    setModifier(modifiers);
    editor = v3dAttributeEditor.instance(view);
    intersect = new v3dIntersect(view);
    _view = view;
    enableMoveSelection(false);
  }

  public v3dSelectionTool(v3dView view) {
    this(BUTTON1_MASK, view);

  }

  public void setEditor(Dialog dialog) {
    editor = dialog;
  }

  /* (non-Javadoc)
   * @see com.quavilio.v3d.tool.v3dMouseTool#mouseReleased(com.quavilio.v3d.event.v3dMouseEvent)
   */
  protected void mouseReleased(v3dMouseEvent e) {

    if (e.getEventModifiers() == getModifier() &&
        listeners.size() > 0 && isEnabled()) {
      // The event is current only while listeners run, then it is cleared.
      setCurrentEvent(e);
      toolEvent.set(this, v3dToolEvent.MOUSE_RELEASE);
      notifyToolListener(toolEvent);
      setCurrentEvent(null);
      
      //Tem que permitir que a selecao acontenca no mouse_move
      if (_selected_shape == null && type > 0)
        selectOnMove = true;
    }
  }

  protected void mouseDragged(v3dMouseEvent e) {
    if (e.getEventModifiers() == getModifier() &&
        listeners.size() > 0 && isEnabled()) {
      setCurrentEvent(e);
      toolEvent.set(this, v3dToolEvent.MOUSE_DRAG);
      notifyToolListener(toolEvent);
      setCurrentEvent(null);
    }
  }

  protected void mousePressed(v3dMouseEvent e) {
    if (e.getEventModifiers() == getModifier() && isEnabled()) {

      //Se marcou zumselect, nao faz nada no pressed, somente no moved
      if (selectOnMove) {
        // Clearing the flag means this press only ends move selection, and the next press selects
        // normally. A release with nothing selected and a positive type turns it back on.
        selectOnMove = false;
        return;
      }

      //Nao permite selecoes enquanto estao sendo desenhadas
      if (((v3dInternalViewHelper)_view.getViewHelper()).isDrawing()) {
        return;
      }

      setCurrentEvent(e);

      selectObject(e);

      //Notifica sempre que há um clique, independente de ter ou n selecionado alguma shape
      if (listeners != null && listeners.size() > 0) {
        toolEvent.set(this, v3dToolEvent.MOUSE_PRESS);
        notifyToolListener(toolEvent);
      }

      setCurrentEvent(null);

    }
  }

  /**
  * Seleciona o objeto que esta na coordenado (x,y)
  *
  */
  protected boolean selectObject(v3dMouseEvent e) {

    int x = e.getPoint().x;
    int y = e.getPoint().y;
    Switch selected = null;
    // A positive type limits picking to that type. The default of -1, or zero, picks any object.
    if(type>0)
      selected = intersect.pickObject(x,y,type);
   else
     selected = intersect.pickObject(x,y);

    if (selected == null) {
      if (_selected_shape != null)
        _selected_shape.setSelected(false); //Desmarca ultimo clique
      _selected_shape = null;

      if (editor != null)
        editor.setVisible(false);

      return false;
    }

    // This compares references. The previous shape is unmarked only when a different object was
    // hit, so clicking the same shape again leaves it marked.
    if (_selected_shape != (v3dShape) selected.getUserData()) {
      if (_selected_shape != null)
        _selected_shape.setSelected(false); //Desmarca ultimo clique
    }

    // User data must be a v3dShape or null, otherwise the cast throws ClassCastException. Null user
    // data still returns true with nothing marked.
    _selected_shape = (v3dShape) selected.getUserData();

    if (_selected_shape != null)
      _selected_shape.setSelected(true); //Marca o atual

    //Verifica se foi double click para abrir tela de atributos
    if (e.getClickCount() >= 2 && editor != null)
      editor.setVisible(true);

    return true;

  }

  /**
   * @return Returns the selectedShape.
   */
  public v3dShape getSelectedShape() {
    // A disabled tool reports no selection but keeps the stored shape.
    if (!isEnabled())
      return null;
    return _selected_shape;
  }

  /**
   * @param selectedShape The selectedShape to set.
   */
  public void setSelectedShape(v3dShape selectedShape) {
    // Neither the old nor the new shape has its selected mark changed here.
    this._selected_shape = selectedShape;
  }

  /* (non-Javadoc)
   * @see com.quavilio.v3d.tool.v3dMouseTool#dispose()
   */
  public void dispose() {
    _selected_shape = null;
    super.dispose();
  }

  //Permite selecao de shapes se apenas passar o mouse em cima
  public void enableMoveSelection(boolean enable) {
    selectOnMove = enable;
  }

  protected void mouseMoved(v3dMouseEvent e) {

    //Se nao marcou o zumselect, n realiza nada
    if (!selectOnMove) {
      return;
    }

    //Não permite selecoes enquanto estao sendo desenhadas
    if (((v3dInternalViewHelper)_view.getViewHelper()).isDrawing()) {
      return;
    }

    setCurrentEvent(e);

    selectObject(e); //Selecao de shapes

    //Notifica sempre que há movimento, independente de ter ou n selecionado alguma shape
    if (listeners != null && listeners.size() > 0) {
      toolEvent.set(this, v3dToolEvent.MOUSE_MOVE);
      notifyToolListener(toolEvent);
    }

    setCurrentEvent(null);

  }
  /**
* @param type The type to set.
*/
  public void setSelectionType(int type) {
    this.type = type;
  }
}
