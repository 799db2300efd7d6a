/*
 * Renders a character terminal in a web view: text typed in the Terminal component goes to a
 * remote session over an SSL socket relay, and text read back is turned into screen rows.
 * DeviceOutputListener reads the socket on its own thread and passes each chunk to
 * notifyListeners. notifyListeners wraps the chunk in a TerminalUpdateRunner, which calls
 * postResponse. writeTerminal then applies the chunk to outputScreen, applies a subset of ANSI
 * cursor and erase sequences, and sends the joined rows to the Terminal. Either public initialize
 * overload asks IDirectAccessService for DirectAccessParams and must run before input can flow,
 * because the private initialize opens the relay. Typed text is kept in keyBuffer and a command
 * history so that the arrow keys and tab can recall or complete a line.
 */
package com.obviro.web.component.terminal;

import com.obviro.netview.app.core.domain.IDropinPortletNoEntityView;
import com.obviro.netview.app.core.domain.IDropinPortletView;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.controllers.support.ITerminalListener;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.AsyncRunnable;
import com.obviro.netview.service.socketrelay.RelayInfo;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.directaccess.IDirectAccessService;
import com.obviro.nvsi.directaccess.model.DirectAccessParams;
import com.obviro.nvsi.inventory.context.IContextService;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.redcell.interfaces.equipment.auth.dto.ASCIIAuthenticationDTO;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.util.PARAM;
import com.google.common.collect.Lists;
import com.icesoft.faces.async.render.RenderManager;
import com.icesoft.faces.async.render.Renderable;
import com.icesoft.faces.async.render.SessionRenderer;
import com.icesoft.faces.context.DisposableBean;
import com.icesoft.faces.webapp.xmlhttp.PersistentFacesState;
import com.icesoft.faces.webapp.xmlhttp.RenderingException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The class is its own ITerminalListener: the private initialize passes this to addListener, so
 * chunks read by the relay thread come back to this instance's postResponse.
 */
public class TerminalPortlet implements ITerminalView, IDropinPortletView, Renderable, 
    ITerminalListener, DisposableBean, IDropinPortletNoEntityView {
  
  static Log LOG = Logger.getLogger(TerminalPortlet.class);
  
  @SuppressWarnings("unused")
  public static final String VIEW_KEY = "TerminalPortlet";
  /**
   * Sent after every command by processCommand. The private initialize replaces it according to
   * the session's line-end type; "\n" stays when there is no session.
   */
  private String lineEnd = "\n";
  
  /**
   * Values are weak references keyed by session id followed by the listener's hash code;
   * addListener clears the map first, so it holds at most one entry.
   */
  private Map<String, WeakReference<ITerminalListener>> listeners = new ConcurrentHashMap<String, WeakReference<ITerminalListener>>();
  private static final String PUSH_GROUP = "TerminalChange";
  /**
   * Built from the current time in the constructor and used here only in a debug log.
   */
  private String CID = null;
  /**
   * Holds the printable characters typed since the last command or control key. processCommand
   * stores it in the history, tab completion extends it, and arrow keys erase that many characters
   * before recalling a command.
   */
  private StringBuffer keyBuffer = new StringBuffer();
  Boolean shouldBeListener;
  IWebContext webContext;
  IContextService ctxService;

  /**
   * Lines pushed above the top of the screen by line feeds inside a scroll region; it stays null
   * until the first such scroll and is reset to null on clear.
   */
  private List<StringBuffer> scrolledOffScreen;
  /**
   * Screen rows, where row N is at index N-1; writeTerminal locks on the list that is current when
   * it starts.
   */
  private List<StringBuffer> outputScreen;
  /**
   * Command history with the oldest command first; only non-blank commands are added.
   */
  private List<String> commands;
  /**
   * A value of -1 means the user is not browsing the history; commands.size() means the user has
   * moved past the newest entry with the down arrow.
   */
  private int commandIndex = -1;
  /**
   * Cursor position is 1-based in both directions and is shared by writeTerminal,
   * processEscapeSequence and addOutput.
   */
  private int cursorRow = 1;
  private int cursorCol = 1;
  /**
   * Set by ESC[s and restored by ESC[u.
   */
  private int savedCursorRow = 1;
  private int savedCursorCol = 1;
  /**
   * Set by ESC[top;bottom r. Only scrollEnd is read: while it is -1, line feeds move the cursor
   * down instead of scrolling rows off the screen.
   */
  private int scrollStart = -1;
  private int scrollEnd = -1;
  private String accessor;
  /**
   * Holds the equipment entity given to the entity-based initialize; getPortletTitle reads its
   * name attribute and falls back to a plain title when it is null.
   */
  private BeanEntity entity = null;

  Terminal terminal = null;
  private IDirectAccessService daService = null;
  /**
   * Stays null until the private initialize gets session parameters; inputReceived and dispose
   * skip it while it is null.
   */
  private TerminalSocketRelay termSockRelay = null;
  /**
   * Captured by initDataModel during a faces request so that getState can hand it to ICEfaces
   * later, when a render is requested from outside that request.
   */
  private PersistentFacesState pfs;
  String sessionID;

  // turn on/off special handling for backspaces
  private boolean backspacePress = false;
  // turn on/off special handling for tabs
  private boolean tabPress = false;

  /**
   * Any Throwable is printed and swallowed, so construction does not fail; the screen starts with
   * one empty row and the cursor at 1,1.
   */
  public TerminalPortlet() {
    try {
      CID = "TerminalCID" + System.currentTimeMillis();
      commands = Lists.newArrayList();
      clearOutputScreen();

      if (LOG.isDebugEnabled()) {
        LOG.debug("Terminal Portlet CID = " + CID);
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * Applies one chunk of device output to the screen model and then rebuilds the whole text for
   * the Terminal. The result shows scrolled-off lines first and then screen rows, joined with
   * CRLF. It does nothing until a Terminal exists, which getView or the private initialize
   * creates.
   */
  public void writeTerminal(String input) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("entering writeTerminal input = " + input);
    }

    // The lock keeps chunks delivered on different async threads from interleaving their cursor
    // and row updates.
    synchronized (outputScreen) {
      if (terminal != null) {
        String result = new String(input);

        // turn off tab flag once you have received a response
        if (tabPress) {
          // After a tab, the device echoes the completed word. Whatever follows the last
          // occurrence of the typed text is appended to keyBuffer. For example, keyBuffer "sh" and
          // input "\rrouter# show" find "sh" at 9, then 9+2=11, and "ow" is appended. An empty
          // keyBuffer matches at the end of the input, so nothing is appended but the flag is
          // still cleared.
          int index = input.lastIndexOf(keyBuffer.toString());
          if (index >= 0) {
            index += keyBuffer.length();
            if (index <= input.length()) {
              tabPress = false;
              keyBuffer.append(input.substring(index));
            }
          }
        }

        // An escape sequence cut off at the end of the previous chunk is put back in front of this
        // chunk so that it can be parsed whole.
        if (partialSequence != null) {
          result = partialSequence + result;
          partialSequence = null;
        }

        if (LOG.isDebugEnabled()) {
          StringBuffer bb = new StringBuffer("input chars =");
          for (int i = 0; i < result.length(); i++) {
            char c = result.charAt(i);
            bb.append(" " + c + "(" + ((int) c) + ")");
          }
          LOG.debug(bb);
        }

        // Carriage return only resets the column. Line feed either scrolls or moves down a row,
        // and it never creates rows; addOutput creates them lazily when text arrives. NUL, BEL,
        // SO, SI and other control characters below 32 are dropped.
        for (int i = 0; i < result.length(); i++) {
          char c = result.charAt(i);

          if (c == '\r') {
            cursorCol = 1;
          } else if (c == '\n') {
            // Inside a scroll region, a line feed at or above scrollEnd removes the top row into
            // the scrollback and leaves cursorRow unchanged, so the remaining rows shift up under
            // the cursor.
            if ((outputScreen.size() > 0) && (scrollEnd > -1)
                    && (cursorRow <= scrollEnd)) {
              // scroll off the page
              if (scrolledOffScreen == null) {
                scrolledOffScreen = Lists.newArrayList();
              }
              scrolledOffScreen.add(outputScreen.get(0));
              outputScreen.remove(0);

              if (LOG.isDebugEnabled()) {
                LOG.debug("line feed moved line 1 to scrolled off screen cursorRow = " + cursorRow);
              }
            } else {
              cursorRow++;
              if (LOG.isDebugEnabled()) {
                LOG.debug("line feed cursorRow = " + cursorRow);
              }

            }

            if (LOG.isDebugEnabled()) {
              LOG.debug("line feed cursorRow = " + cursorRow);
            }
          } else if (c == 0) {
            if (LOG.isDebugEnabled()) {
              LOG.debug("skipping NUL character");
            }
          } else if (c == 7) {
            if (LOG.isDebugEnabled()) {
              LOG.debug("skipping BEL character");
            }
          } else if (c == 14) {
            if (LOG.isDebugEnabled()) {
              LOG.debug("skipping Shift Out character");
            }
          } else if (c == 15) {
            if (LOG.isDebugEnabled()) {
              LOG.debug("skipping Shift In character");
            }
          } else if (c == 27) {
            // processEscapeSequence returns how many characters it consumed from the ESC onward;
            // subtracting one makes up for the loop's own i++.
            int len = processEscapeSequence(result.substring(i));
            i = i + len - 1;
          } else if (c == '\b') {
            // Backspace trims the last character of the cursor's row, not the character under the
            // cursor, and puts the cursor just past the new end. For example, row "abc" with the
            // column at 2 becomes "ab" with the column at 3.
            StringBuffer outputBuffer = outputScreen.get(cursorRow - 1);
            if (outputBuffer.length() > 0) {
              outputBuffer.setLength(outputBuffer.length() - 1);
            }
            cursorCol = outputBuffer.length() + 1;
          } else if (c < 32) {
            if (LOG.isDebugEnabled()) {
              LOG.debug("skipping control character: " + c + " (" + (int) c + ")");
            }
          } else {
            // Only characters of 32 and above reach addOutput, so stored rows never hold CR or LF.
            addOutput(c + "");
          }
        }

        if (result.length() > 10) {
          adjustBufferLength();
        }
        StringBuffer outputBuffer = new StringBuffer();

        boolean textFound = false;

        // Every scrolled-off line is followed by CRLF. Empty lines before the first line with text
        // get a single space written into the stored buffer, so they keep their place now and on
        // later renders. Empty lines after any text are left out.
        if (scrolledOffScreen != null) {
          for (int i = 0; i < scrolledOffScreen.size(); i++) {
            StringBuffer b = scrolledOffScreen.get(i);
            if (b.length() > 0) {
              textFound = true;
            } else if (!textFound && (b.length() == 0)) {
              b.append(" ");
            }
            if (b.length() > 0) {
              outputBuffer.append(b);
              outputBuffer.append("\r\n");
            }
          }
        }

        // The same rule for leading empty rows applies here, and it continues from the scrollback;
        // the last screen row gets no trailing CRLF.
        for (int i = 0; i < outputScreen.size(); i++) {
          StringBuffer b = outputScreen.get(i);

          if (b.length() > 0) {
            textFound = true;
          } else if (!textFound && (b.length() == 0)) {
            b.append(" ");
          }

          if (b.length() > 0) {
            outputBuffer.append(b);
            if (i < outputScreen.size() - 1) {
              outputBuffer.append("\r\n");
            }
          }
        }

        // need to remove any easy line ends from the last entry if there is an
        // extra space
        if (outputScreen.size() > 0) {
          StringBuffer b = outputScreen.get(outputScreen.size() - 1);
          if (b.toString().endsWith("\n")) {
            b.deleteCharAt(b.length() - 1);
          }
          if (b.toString().endsWith("\r")) {
            b.deleteCharAt(b.length() - 1);
          }
        }

        if (LOG.isDebugEnabled()) {
          LOG.debug("calling setBuffer screen size = " + outputScreen.size());
        }
        // The Terminal always receives the full rebuilt screen, never just the new chunk.
        terminal.setBuffer(outputBuffer.toString());
      }
    }
  }

  /**
   * Holds the unparsed tail of a chunk that ended inside an escape sequence; writeTerminal
   * prepends it to the next chunk and clears it.
   */
  private String partialSequence = null;

  /**
   * Parses one escape sequence at the start of s and applies it to the cursor and rows, returning
   * its length. ESC E and ESC [ are handled. ESC ( and ESC ) consume up to three characters, and
   * any other ESC x consumes two. Numeric parameters are split on ';' into numbers, and a '?'
   * after '[' sets question.
   */
  private int processEscapeSequence(String s) {
    char controlLetter = 'x';
    List<Integer> numbers = Lists.newArrayList();
    int length = 0;
    boolean question = false;
    String processString = new String(s);
    // A lone ESC at the end of a chunk is saved whole and counts as consumed; the next chunk
    // finishes it.
    if (processString.length() == 1) {
      partialSequence = new String(processString);
      return 1;
    }

    // processString starts at the ESCAPE
    int index = 1;
    char c = processString.charAt(index);

    // ESC E has no brackets or parameters, so the sequence is exactly two characters.
    if (c == 'E') {
      controlLetter = 'E';
      length = 2;
    } else if (c == '[') {
      // The starting length of 3 counts ESC, '[' and the next character; if the chunk ends right
      // after '[', those two characters are saved for the next chunk.
      length = 3;
      index = 2;
      if (index == processString.length()) {
        partialSequence = new String(processString);
        return index;
      }
      c = processString.charAt(index);
      // Each character after the first digit adds one to length, including the final letter. For
      // ESC[12;5H, length goes 3→7, numbers becomes [12,5] and the letter is 'H'; the trailing
      // digits are added after the loop.
      if (Character.isDigit(c)) {
        // expect a number followed by optional numbers and a
        // control letter
        String numStr = c + "";
        index++;
        while (index < processString.length()) {
          length++;
          c = processString.charAt(index);
          if (c == ';') {
            numbers.add(Integer.parseInt(numStr));
            numStr = "";
          } else if (Character.isDigit(c)) {
            numStr += c;
          } else {
            controlLetter = c;
            break;
          }
          index++;
        }

        if (numStr.length() > 0) {
          numbers.add(Integer.parseInt(numStr));
        }
      } else if (c == '?') {
        // escape ? sequence -- expect a number or control letter
        // next
        question = true;
        // For ESC[?25l, the '?' brings length to 4, the digits bring it to 5 and 6, and 'l' ends
        // the sequence with numbers [25]; a non-digit after '?' sets no letter.
        index++;
        length++;
        c = processString.charAt(index);
        if (Character.isDigit(c)) {
          // expect a number followed by optional numbers and a
          // control letter
          String numStr = c + "";
          index++;
          while (index < processString.length()) {
            length++;
            c = processString.charAt(index);
            if (c == ';') {
              numbers.add(Integer.parseInt(numStr));
              numStr = "";
            } else if (Character.isDigit(c)) {
              numStr += c;
            } else {
              controlLetter = c;
              break;
            }
            index++;
          }

          if (numStr.length() > 0) {
            numbers.add(Integer.parseInt(numStr));
          }
        }
      } else {
        // A letter directly after '[' is a parameterless command such as ESC[K, exactly three
        // characters long.
        controlLetter = c;
        length = 3;
      }
    } else {
      // other escape sequences (keypad, charset) are skipped
      return ((c == '(') || (c == ')')) ? Math.min(3, processString.length()) : 2;
    }

    // No final letter was found, so the entire rest of the chunk is saved in partialSequence and
    // reported as consumed; all of it is parsed again at the front of the next chunk.
    if (controlLetter == 'x') {
      partialSequence = new String(processString);
      return partialSequence.length();
    }
    int i;

    // Used only for debug logging of the sequence that was handled.
    String sequence = processString.substring(0, length);

    if (LOG.isDebugEnabled()) {
      LOG.debug("processing sequence = " + sequence);
    }

    // Commands without the parameters they need are ignored. For example, ESC[A, ESC[B and ESC[C
    // with no count, and ESC[H with fewer than two numbers, leave the cursor unchanged.
    switch (controlLetter) {
    case 'A':
      // cursor up
      if (numbers.size() > 0) {
        // The row is clamped at 1 and the column is clamped to the target row's length; for
        // example, the column moves from 7 to 3 on row "abc".
        int lines = (numbers.get(0)).intValue();
        if (LOG.isDebugEnabled()) {
          LOG.debug("move up " + lines + " linees");
        }
        cursorRow -= lines;
        if (cursorRow < 1) {
          cursorRow = 1;
        }
        StringBuffer buf = outputScreen.get(cursorRow - 1);
        if (buf.length() < cursorCol) {
          cursorCol = buf.length();
        }
      }
      break;
    case 'B':
      // cursor down
      if (numbers.size() > 0) {
        int lines = (numbers.get(0)).intValue();
        if (LOG.isDebugEnabled()) {
          LOG.debug("move down " + lines + " linees");
        }

        // Moving below the last row adds empty rows to reach the cursor and resets the column to
        // 1; otherwise the column is kept.
        cursorRow += lines;

        if (cursorRow > outputScreen.size()) {
          int linesToAdd = cursorRow - outputScreen.size();
          for (i = 0; i < linesToAdd; i++) {
            outputScreen.add(new StringBuffer());
          }
          cursorCol = 1;
        }
      }
      break;

    case 'C':
      // cursor forward
      if (numbers.size() > 0) {
        int spaces = (numbers.get(0)).intValue();
        if (LOG.isDebugEnabled()) {
          LOG.debug("move forward " + spaces + " spaces");
        }

        // Pads the row with spaces up to cursorCol-1, so the next character is appended at
        // cursorCol. For example, row "ab" with the column at 3 and ESC[2C gives the column 5 and
        // the row "ab  ".
        cursorCol += spaces;

        StringBuffer buf = outputScreen.get(cursorRow - 1);
        if (buf.length() < cursorCol) {
          for (i = 0; i < (cursorCol - (buf.length() + 1)); i++) {
            buf.append(" ");
          }
        }
      }
      break;

    case 'D':
      // cursor back
      int spaces = 1;
      // ESC[D without a count moves back one column.
      if (numbers.size() > 0) {
        spaces = (numbers.get(0));
      }
      StringBuffer buf = outputScreen.get(cursorRow - 1);

      if (LOG.isDebugEnabled()) {
        LOG.debug("move back " + spaces + " spaces");
      }

      cursorCol -= spaces;

      if (cursorCol < 1) {
        cursorCol = 1;
      }

      if (buf.length() < cursorCol) {
        cursorCol = Math.max(1, buf.length());
      }

      // Moving back also erases everything from the new cursor position to the end of the row. For
      // example, row "hello" with the column at 6 and ESC[2D gives the column 4 and the row "hel".
      buf.delete(cursorCol - 1, buf.length());
      break;

    case 'E':
      // next line
      if (LOG.isDebugEnabled()) {
        LOG.debug("next line");
      }

      // Follows the same scroll-or-advance rule as a line feed in writeTerminal, and also returns
      // to column 1.
      if ((outputScreen.size() > 0) && (scrollEnd > -1)
              && (cursorRow <= scrollEnd)) {
        // scroll off the page
        if (scrolledOffScreen == null) {
          scrolledOffScreen = Lists.newArrayList();
        }
        scrolledOffScreen.add(outputScreen.get(0));
        outputScreen.remove(0);

        if (LOG.isDebugEnabled()) {
          LOG.debug("line feed moved line 1 to scrolled off screen cursorRow = " + cursorRow);
        }
      } else {
        cursorRow++;
      }
      cursorCol = 1;
      break;

    case 'H':
    case 'f':
      // The row and column are taken as given, and rows are added when the row is past the end of
      // the screen.
      if (numbers.size() > 1) {
        int prevCursorRow = cursorRow;
        int prevCursorCol = cursorCol;

        cursorRow = (numbers.get(0)).intValue();
        cursorCol = (numbers.get(1)).intValue();

        if (LOG.isDebugEnabled()) {
          LOG.debug("move to position row " + cursorRow + " column "
                  + cursorCol + " outputScreen size = "
                  + outputScreen.size());
        }

        if (cursorRow > outputScreen.size()) {
          int linesToAdd = cursorRow - outputScreen.size();
          for (i = 0; i < linesToAdd; i++) {
            outputScreen.add(new StringBuffer());
          }
        }

        // buf is the variable declared in case 'D'; all cases of a switch share one scope, so it
        // is assigned here before it is read.
        buf = outputScreen.get(cursorRow - 1);

        // After a backspace key, a move one column left that lands on a trailing space drops that
        // space. For example, row "ab " with the previous column at 4 and a move to column 3 gives
        // "ab".
        if (backspacePress) {
          if ((buf.length() > 0) && (prevCursorRow == cursorRow)) {
            if ((prevCursorCol == cursorCol + 1)
                    && (cursorCol == buf.length())) {
              char cc = buf.charAt(buf.length() - 1);
              if (cc == ' ') {
                buf.setLength(buf.length() - 1);
              }
            }
          }
        }

        // Pads with spaces in the same way as cursor forward, so the next character lands at the
        // target column.
        if (buf.length() < cursorCol) {
          for (i = 0; i < (cursorCol - (buf.length() + 1)); i++) {
            buf.append(" ");
          }
        }
      }
      break;
    case 'J':
      // clear screen
      if (LOG.isDebugEnabled()) {
        LOG.debug("clear screen");
      }

      // Every erase-display variant clears the whole screen, the scrollback and the scroll region
      // end, and homes the cursor.
      clearOutputScreen();
      break;
    case 'K':
      // clear to end of line
      if (LOG.isDebugEnabled()) {
        LOG.debug("clear to end of line");
      }

      if ((cursorRow - 1) < outputScreen.size()) {
        buf = outputScreen.get(cursorRow - 1);

        if ((buf != null) && (cursorCol < buf.length())) {
          // Deletes from index cursorCol, so the row keeps its first cursorCol characters; for
          // example, row "abcdef" with the column at 3 becomes "abc".
          buf.delete(cursorCol, buf.length());
        }
      }
      break;
    case 'h':
      // Mode set and reset sequences, with or without '?', are only logged and change no state;
      // the same holds for 'm' below.
      if (question) {
        if (numbers.size() > 0) {
          int control = (numbers.get(0)).intValue();
          if (control == 25) {
            if (LOG.isDebugEnabled()) {
              LOG.debug("make cursor visible");
            }
          } else {
            if (LOG.isDebugEnabled()) {
              LOG.debug("skipping question escape sequence: " + sequence
                      + " length = " + length);
            }
          }
        }
      } else {
        if (LOG.isDebugEnabled()) {
          LOG.debug("skipping question escape sequence: " + sequence
                  + " length = " + length);
        }
      }
      break;
    case 'l':
      if (question) {
        if (numbers.size() > 0) {
          int control = (numbers.get(0)).intValue();
          if (control == 6) {
            if (LOG.isDebugEnabled()) {
              LOG.debug("line numbers are independent of scrolling region");
            }
          } else if (control == 7) {
            if (LOG.isDebugEnabled()) {
              LOG.debug("Cursor remains at end of line after column 80");
            }
          } else if (control == 25) {
            if (LOG.isDebugEnabled()) {
              LOG.debug("make cursor invisible");
            }
          } else {
            if (LOG.isDebugEnabled()) {
              LOG.debug("skipping question escape sequence: " + sequence
                      + " length = " + length);
            }
          }
        }
      } else {
        if (LOG.isDebugEnabled()) {
          LOG.debug("skipping question escape sequence: " + sequence
                  + " length = " + length);
        }
      }
      break;
    case 'm':
      if (numbers.size() > 0) {
        int control = (numbers.get(0)).intValue();
        if (control == 0) {
          if (LOG.isDebugEnabled()) {
            LOG.debug("reset graphic attributes output screen size = "
                    + outputScreen.size() + " cursorRow = "
                    + cursorRow);
          }
        } else {
          if (LOG.isDebugEnabled()) {
            LOG.debug("ignoring graphic control sequence: "
                    + sequence);
          }
        }
      }
      break;
    case 'r':
      if (numbers.size() > 1) {
        // Only the two-number form is handled; ESC[r without numbers leaves the region as it is.
        scrollStart = (numbers.get(0)).intValue();
        scrollEnd = (numbers.get(1)).intValue();
        if (LOG.isDebugEnabled()) {
          LOG.debug("scrolling region from line " + scrollStart
                  + " to line " + scrollEnd);
        }
      }
      break;
    case 's':
      if (LOG.isDebugEnabled()) {
        LOG.debug("save cursor position " + cursorRow + ","
                + cursorCol);
      }
      // There is a single save slot, so a second save overwrites the first.
      savedCursorRow = cursorRow;
      savedCursorCol = cursorCol;
      break;
    case 'u':
      if (LOG.isDebugEnabled()) {
        LOG.debug("restore cursor position " + savedCursorRow
                + "," + savedCursorCol);
      }

      cursorRow = savedCursorRow;
      cursorCol = savedCursorCol;
      break;
    default:
      if (LOG.isDebugEnabled()) {
        LOG.debug("unsupported control letter: " + controlLetter);
      }
    }

    // For an unsupported letter, the parsed length is still returned, so the sequence is skipped
    // rather than printed.
    return length;
  }

  /**
   * Writes s at the cursor in overwrite mode and advances the column once per character. It
   * replaces characters inside the row and appends past its end, so any gap before the cursor has
   * to be padded by the caller.
   */
  private void addOutput(String s) {
    StringBuffer row;

    if (cursorRow <= outputScreen.size()) {
      row = outputScreen.get(cursorRow - 1);
    } else {
      row = new StringBuffer();
      outputScreen.add(row);
      // A cursor more than one row below the screen first gets an empty row and then rows of one
      // space. For example, size 1 with cursorRow 3 gives ["old", "", " "], and the text goes into
      // the " " row.
      if (cursorRow > outputScreen.size()) {
        for (int i = outputScreen.size(); i < cursorRow; i++) {
          outputScreen.add(new StringBuffer(" "));
        }
        row = outputScreen.get(cursorRow - 1);
      }
    }

    char c;
    for (int i = 0; i < s.length(); i++) {
      c = s.charAt(i);

      if (cursorCol <= row.length()) {
        if (LOG.isDebugEnabled()) {
          LOG.debug("cursorRow = " + cursorRow + " cursorCol = "
                  + cursorCol + " setting character: " + c);
        }
        row.setCharAt(cursorCol - 1, c);
        if ((cursorCol < row.length()) && LOG.isDebugEnabled()) {
          LOG.debug("row past cursorCol = "
                  + row.substring(cursorCol));
        }
      } else {
        if (LOG.isDebugEnabled()) {
          LOG.debug("cursorRow = " + cursorRow + " row length = "
                  + row.length() + " cursorCol = " + cursorCol
                  + " appending character: " + c);
        }
        row.append(c);
      }

      cursorCol++;
    }
  }

  private void adjustBufferLength() {
    // nothing to do
  }

  /**
   * Restores the starting state: one empty row, cursor at 1,1, no scrollback and no scroll region
   * end. scrollStart is not reset.
   */
  private void clearOutputScreen() {
    scrolledOffScreen = null;
    cursorRow = 1;
    cursorCol = 1;
    outputScreen = Lists.newArrayList();
    outputScreen.add(new StringBuffer());
    scrollEnd = -1;
  }

  @Override
  public String getHelpMarker() {
    return null;
  }

  @Override
  public String getPortletTitle() {
     if (entity != null) {
        return "Terminal for " + entity.getValue("RedCell.Config.EquipmentManager_Name");
     }

    return "Terminal";
  }

  @Override
  public UIComponent getView() {
    // Reuses an existing Terminal, and the private initialize may already have created one; the
    // component tree is rebuilt on every call.
    if (terminal == null) {
      terminal = new Terminal(this);
    }

    return Component.panel().sizePercent(100, 100).add(
        Component.form().add(
            Component.panel().sizePercent(100, 100).add(terminal))).build();
  }

  @Override
  public void initDataModel() {
    // PersistentFacesState.getInstance is bound to the current request thread, so this must run
    // during a faces request.
    pfs = PersistentFacesState.getInstance();
  }

  /**
   * Reads the owner and IP address attributes from the entity to start a session. If the service
   * throws, the error is logged and sessionParams stays null: the terminal is still built, but no
   * relay is opened.
   */
  @Override
  public void initialize(String accessor, BeanEntity entity) throws Exception {
    this.accessor = accessor;
    this.entity = entity;
    ComponentRegistry.register(this.accessor, this);

    String ownerAttrName = "RedCell.Config.EquipmentManager_Owner";
    String ipAttrName = "RedCell.Config.EquipmentManager_IPAddress";
    String owner = entity.getAttribute(ownerAttrName).getValue();
    DirectAccessParams sessionParams = null;
    try {
      sessionParams = getDAService()
              .initializeSession(entity.getEntityID(),
                      entity.getAttribute(ipAttrName).getValue(),
                      owner);
    } catch (Exception e) {
       LOG.error("Error initializing Terminal Portlet", e);
    }

    initialize(sessionParams, owner);
  }

  /**
   * Reads the connection settings from a session attribute named by the "oid" parameter. Missing
   * fields keep the defaults of 0, "" and null, and a service failure leaves the terminal without
   * a relay.
   */
  @Override
  public void initialize(String accessor, PARAM params) throws Exception {
    this.accessor = accessor;
    int protocol = 0;
    int port = 0;
    int timeout = 0;
    String ipAddress = "";
    String userID = null;
    String password = null;
    ASCIIAuthenticationDTO asciiAuth = new ASCIIAuthenticationDTO();

    if (LOG.isDebugEnabled()) {
      LOG.debug("Entering initialize params = " + params);
    }

    ComponentRegistry.register(this.accessor, this);
    DirectAccessParams sessionParams = null;

    // oid = the session key of: protocol (int) | port (int) | timeout (int) | ipAddress (String)
    // | userid (String) | password (String)
    String param = params.value("oid") != null ? (String) FacesContext.getCurrentInstance().getExternalContext()
            .getSessionMap().get(params.value("oid")) : null;
    if (param != null) {
      // StringTokenizer drops empty fields, so every field must be non-empty for the later fields
      // to keep their positions.
      StringTokenizer token = new StringTokenizer(param, "|");
      if (token.hasMoreTokens()) {
        protocol = Integer.parseInt(token.nextToken());
      }
      if (token.hasMoreTokens()) {
        port = Integer.parseInt(token.nextToken());
      }
      if (token.hasMoreTokens()) {
        timeout = Integer.parseInt(token.nextToken());
      }
      if (token.hasMoreTokens()) {
        ipAddress = token.nextToken();
      }
      if (token.hasMoreTokens()) {
        userID = token.nextToken();
      }
      if (token.hasMoreTokens()) {
        password = token.nextToken();
      }
    }

    if (LOG.isDebugEnabled()) {
      LOG.debug("protocol = " + protocol + " port = " + port
              + " timeout = " + timeout + " ipAddress = " + ipAddress
              + " userID = " + userID + " password = "
              + ((password != null) ? "****" : null));
    }

    if (userID != null) {
      asciiAuth.setUserId(userID);
    }

    if (password != null) {
      asciiAuth.setPassword(password);
    }

    try {
      sessionParams = getDAService().initializeSessionWithAuth(protocol,
              asciiAuth, ipAddress, port, timeout);
    } catch (Exception e) {
       LOG.error("Error initializing Terminal Portlet", e);
    }
    // Passes a null owner, which makes the private initialize use the LF line end.
    initialize(sessionParams, null);

  }

  @Override
  public void addToKeyBuffer(String s) {
    keyBuffer.append(s);
  }

  /**
   * Sets the flag read by the cursor-position heuristic and removes one typed character from
   * keyBuffer. It then sends one backspace to the device for each requested space; the screen
   * changes only when the device echoes.
   */
  @Override
  public String backspacePressed(int spaces) {
    backspacePress = true;

    if (LOG.isDebugEnabled()) {
      LOG.debug("Entering backspace # spaces = " + spaces);
    }

    if (keyBuffer.length() > 0) {
      keyBuffer.setLength(keyBuffer.length() - 1);
    }

    for (int i = 0; i < spaces; i++) {
      inputReceived("\b");
    }
    return null;
  }

  /**
   * With history [a,b,c] and index 0, this moves to b, erases the typed text with backspaces and
   * gives b to the Terminal. From index -1 it jumps to the newest entry. From the newest entry it
   * only moves past the end, and from there it does nothing.
   */
  @Override
  public void downArrowPressed() {
    backspacePress = false;
    if (commandIndex >= commands.size()) {
      return;
    }
    if (commandIndex == (commands.size() - 1)) {
      commandIndex++;
      return;
    }
    if (commandIndex == -1) {
      commandIndex = commands.size() - 1;
    } else {
      commandIndex++;
    }

    if (keyBuffer.length() > 0) {
      backspacePressed(keyBuffer.length());
      keyBuffer.setLength(0);
    }

    if ((commandIndex >= 0) && (commandIndex < commands.size())) {
      String command = commands.get(commandIndex);
      terminal.setCommand(command);
    }
  }

  /**
   * Sends s to the device unchanged and returns it. Empty input and input starting with character
   * 5 are dropped and "" is returned. Without a relay, nothing is sent but s is still returned.
   */
  @Override
  public String inputReceived(String s) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("Entering inputReceived s = " + s);
    }

    if ((s.length() == 0) || (s.charAt(0) == 5)) {
      LOG.debug("ignoring character 5");
      return "";
    }

    try {
      if (LOG.isDebugEnabled()) {
        LOG.debug("inputReceived writing to socket : " + s);
        StringBuffer bb = new StringBuffer("writeToSocket chars =");
        for (int i = 0; i < s.length(); i++) {
          char c = s.charAt(i);
          bb.append(" " + c + "(" + ((int) c) + ")");
        }
        LOG.debug(bb);
      }
      if (termSockRelay != null) {
        termSockRelay.writeToSocket(s);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    if (LOG.isDebugEnabled()) {
      LOG.debug("inputReceived returning : " + s);
    }
    return s;
  }

  /**
   * keyBuffer is updated before sending, so a control key clears the typed line that the history
   * would record.
   */
  @Override
  public void keyPressed(String s) {
    backspacePress = false;
    updateKeyBuffer(s);
    inputReceived(s);
  }

  /**
   * The history entry is the text tracked in keyBuffer, not cmd. cmd, if non-empty, is sent first,
   * followed by the session's line end, and the returned value comes from sending the line end.
   * History browsing restarts after every command.
   */
  @Override
  public String processCommand(String cmd) {
    commandIndex = -1;
    if (LOG.isDebugEnabled()) {
      LOG.debug("Entering processCommand cmd = " + cmd);
    }

    String command = new String(keyBuffer);

    keyBuffer.setLength(0);
    if ((cmd != null) && (cmd.length() > 0)) {
      inputReceived(cmd);
    }

    String ret = inputReceived(lineEnd);

    // Should we trim() to determine if legitimate command
    if (command.trim().length() > 0) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("processCommand adding command: " + command);
      }
      commands.add(command);
    }
    return ret;
  }

  /**
   * The flag makes the next writeTerminal add the device's completion to keyBuffer.
   */
  @Override
  public void tabPressed() {
    backspacePress = false;
    tabPress = true;
    inputReceived("\t");
  }

  /**
   * From index -1 this jumps to the newest entry, and at index 0 it stays on the oldest. In every
   * case the typed text is erased with backspaces before a recalled command is given to the
   * Terminal.
   */
  @Override
  public void upArrowPressed() {
    backspacePress = false;
    if (commandIndex == 0) {
      if (commands.size() == 0) {
        commandIndex = -1;
      }
    } else {
      if (commandIndex == -1) {
        commandIndex = commands.size() - 1;
      } else {
        commandIndex--;
      }
    }
    if (keyBuffer.length() > 0) {
      backspacePressed(keyBuffer.length());
      keyBuffer.setLength(0);
    }
    if ((commandIndex >= 0) && (commandIndex < commands.size())) {
      String command = commands.get(commandIndex);
      terminal.setCommand(command);
    }
  }

  /**
   * Called on an async thread by TerminalUpdateRunner with each chunk read from the device.
   */
  @Override
  public void postResponse(String response) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("Entering postResponse response = " + response);
    }
    writeTerminal(response);
  }

  public PersistentFacesState getState() {
    return pfs;
  }

  public void renderingException(RenderingException exception) {
     if (LOG.isDebugEnabled()) {
        LOG.debug("Rendering exception: ", exception);
     }
  }

  /**
   * Closing the relay also sets the reader thread's stop flag.
   */
  @Override
  public void dispose() throws Exception {
    if (termSockRelay != null) {
      termSockRelay.close();
    }
  }

  /**
   * Reader loop for the relay socket: each chunk read is passed on through notifyListeners, and
   * the loop pauses between reads.
   */
  private class DeviceOutputListener implements Runnable {
    private Log LOG = null;
    private InputStreamReader inStreamReader = null;
    private boolean isClosed = false;
    private long msBetweenReads;

    public DeviceOutputListener(BufferedInputStream inStream,
        long msBetweenReads, Log log) {
      this.LOG = log;
      this.msBetweenReads = msBetweenReads;
      inStreamReader = new InputStreamReader(inStream);
    }

    @Override
    public void run() {
      // The InputStreamReader decodes bytes with the platform default charset, and each read
      // returns at most 1024 characters.
      if (inStreamReader != null) {
        char[] inputBuffer = new char[1024];

        try {
          String b;
          int count = 0;
          // The stop flag is checked only between reads, so a blocked read still finishes with
          // data or end of stream before the loop ends.
          while (!isClosed && ((count = inStreamReader.read(inputBuffer)) != -1)) {
            if (LOG.isDebugEnabled()) {
              LOG.debug("DeviceOutputListener Writing to TerminalPortlet: "
                      + String.valueOf(inputBuffer, 0, count));
            }

            if (LOG.isTraceEnabled()) {
               b = String.valueOf(inputBuffer, 0, count);
               for (int i = 0; i < b.length(); i++) {
                  char c = b.charAt(i);
                  LOG.trace("inputStream[" + i + "] = " + c + " (" + ((int) c)+")");
               }
            }

            // Only the count characters read in this pass are sent; the buffer is replaced
            // afterwards, so earlier chunks are not overwritten while another thread still uses
            // them.
            notifyListeners(NVManager.getSessionId(), String.valueOf(inputBuffer, 0, count));

            inputBuffer = new char[1024];
            try {
              // msBetweenReads is 100 ms as passed by TerminalSocketRelay; an interrupt only
              // prints its trace and reading continues.
              Thread.sleep(msBetweenReads);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }

          // End of stream and a SocketException both end with a "Device Disconnected" line on the
          // screen; any other IOException is only logged.
          close();

          notifyListeners(NVManager.getSessionId(), "\nDevice Disconnected\n");
        } catch (SocketException e) {
          close();

          notifyListeners(NVManager.getSessionId(), "\nDevice Disconnected\n");

           if (LOG.isDebugEnabled()) {
              LOG.debug("Exception", e);
           }
        } catch (IOException e) {
           LOG.error("Exception", e);
        }
      }
    }

    public void close() {
      isClosed = true;
    }
  }

  /**
   * Opens an SSL socket to the session listener, starts a DeviceOutputListener thread on its
   * input, and sends the session token followed by "\n" before any keystrokes. If the socket
   * cannot be created, no streams or thread exist.
   */
  @SuppressWarnings("unused")
  private class TerminalSocketRelay {
    private final String[] CIPHER_SUITE = {
        "SSL_DH_anon_WITH_RC4_128_MD5", "SSL_DH_anon_WITH_RC4_128_MD5",
        "SSL_DH_anon_WITH_3DES_EDE_CBC_SHA",
        "SSL_DH_anon_WITH_DES_CBC_SHA",
        "SSL_DH_anon_EXPORT_WITH_RC4_40_MD5",
        "SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA" };

    private SSLSocket socket = null;
    private DeviceOutputListener deviceOutputListener = null;
    /**
     * Pause, in milliseconds, between socket reads in the reader thread.
     */
    private long timeToWaitBetweenReads = 100l;
    private BufferedInputStream inStream = null; // from the terminal server (e.g. telnet)
    BufferedOutputStream outStream = null; // to the terminal server

    public TerminalSocketRelay(String host, int port, String key,
        TerminalPortlet termPort, Log log) {
      SSLSocketFactory socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
      try {
        socket = (SSLSocket) socketFactory.createSocket(host, port);
        socket.setEnabledCipherSuites(CIPHER_SUITE);
      } catch (Exception e) {
        LOG.error("TerminalSocketRelay Exception", e);
      }
      if (socket != null) {
        try {
          inStream = new BufferedInputStream(socket.getInputStream());
          outStream = new BufferedOutputStream(socket.getOutputStream());
        } catch (IOException e) {
          LOG.error("TerminalSocketRelay IOException", e);
        }

        // The reader thread starts before the token is written, so output sent right after the
        // token is already being read.
        deviceOutputListener = new DeviceOutputListener(inStream, timeToWaitBetweenReads, log);
        Thread thread = new Thread(deviceOutputListener);
        thread.start();
        byte[] bytes = null;
        byte[] eolByte = new String("\n").getBytes();

        try {
          // send the session token first
          bytes = key.getBytes();
          // The token bytes use the platform default charset.
          outStream.write(bytes, 0, bytes.length);
          outStream.write(eolByte, 0, eolByte.length);
          outStream.flush();
        } catch (IOException e) {
          LOG.error("TermainlSocketRelay IOException 2");
        }
      }
    }

    /**
     * Flushes after every write so that single keystrokes reach the device at once. Any failure
     * stops the reader loop instead of being thrown, and the method always returns null.
     */
    public String writeToSocket(String inputToWrite) throws IOException {
      byte[] bytes = inputToWrite.getBytes();

      try {
        outStream.write(bytes, 0, bytes.length);
        outStream.flush();
      } catch (Throwable t) {
        LOG.error("Socket closed");
        deviceOutputListener.close();
      }
      return null;
    }

    /**
     * Sets the reader's stop flag first and then closes the streams and socket; the first close
     * that throws skips the closes after it.
     */
    public void close() {
      deviceOutputListener.close();
      try {
        outStream.close();
        inStream.close();
        socket.close();
      } catch (IOException e) {
        LOG.error("Error closing deviceOutputListener", e);
      }
    }
  }

  /**
   * Async task that delivers one chunk to one listener: execute calls postResponse, and render
   * asks the ICEfaces RenderManager to re-render the listener when it is Renderable.
   */
  private class TerminalUpdateRunner extends AsyncRunnable {
    ITerminalListener listener;
    String response;
    String currentSession;

    public TerminalUpdateRunner(ITerminalListener listener, String response,
            String currentSession, boolean shouldPush) {
      this.listener = listener;
      this.response = response;
      this.currentSession = currentSession;
    }

    @Override
    public void render() {
      try {
        RenderManager rm = RenderManager.getInstance();
        if (listener instanceof Renderable) {
          rm.requestRender((Renderable) listener);
        }
      } catch (Throwable t) {
        LOG.error("Error", t);
      }
    }

    /**
     * Errors from the listener are logged so that they do not leave this task.
     */
    @Override
    protected void execute() {
      String newResponse = new String(response);

      if (LOG.isDebugEnabled()) {
        LOG.debug("entering execute response = " + response);
      }
      try {
        // Do the actual notification
        if (LOG.isDebugEnabled()) {
          LOG.debug("notifying terminal response -- Session = "
                  + ((currentSession != null) ? currentSession : "NA"));
        }
        listener.postResponse(newResponse);
      } catch (Throwable t) {
        LOG.error(t.getMessage(), t);
      }
    }
  }

  /**
   * Shared final step of both public initializers. It creates a new Terminal, replacing any that
   * getView made, and registers this instance as the only listener. With session parameters, it
   * also sets lineEnd, registers the relay info and opens the socket relay.
   */
  private void initialize(DirectAccessParams sessionParams, String owner)
          throws Exception {
    if (LOG.isDebugEnabled()) {
      // The Exception is never thrown; it is logged only so that the debug log shows the call
      // stack.
      LOG.debug("TerminalPortlet initialize",
              new Exception("traceback"));
    }
    IDirectAccessService.lineEndType endtype;
    // The terminal, its screen (made with this view) and its listener are there before the
    // session's relay starts: the session's first answer can come before initDataModel and getView.
    terminal = new Terminal(this);
    addListener(this);

    if (sessionParams != null) {

      // The driver's line-end type is looked up only when an owner is known; the PARAM path always
      // gets LF.
      if (owner != null) {
        endtype = getDAService().getDriverLineEndType(owner);
      } else {
        // pick LF as a choice
        endtype = IDirectAccessService.lineEndType.LF;
      }

      if (LOG.isDebugEnabled()) {
        LOG.debug("owner = " + owner + " lineEndType endType = " + endtype);
      }

      // The chosen string is what processCommand sends after each command, for example "\r\n" for
      // CR_LF.
      switch (endtype) {
      case LF:
        lineEnd = "\n";
        break;
      case CR:
        lineEnd = "\r";
        break;
      case LF_CR:
        lineEnd = "\n\r";
        break;
      case CR_LF:
        lineEnd = "\r\n";
        break;
      default:
        // leave lineEnd unchanged
        break;
      }
      // Register the session
      registerSession(sessionParams);
      // Initializes the socket relay
      termSockRelay = new TerminalSocketRelay(sessionParams.getListenerHost(),
              sessionParams.getListenerPort(), sessionParams.getToken(),
              this, LOG);
    }
  }

  private void addListener(ITerminalListener listener) {
    // remove any hanging listeners first
    listeners.clear();
    // The key combines this session id with the listener's hash code.
    this.sessionID = NVManager.getSessionId();
    listeners.put(this.sessionID
            + ((listener != null) ? listener.hashCode() : ""),
            new WeakReference<ITerminalListener>(listener));
    // Joins the current web session to the ICEfaces push group "TerminalChange".
    SessionRenderer.addCurrentSession(PUSH_GROUP);
    if (LOG.isDebugEnabled()) {
      LOG.debug("registering " + listener + " -- session = "
              + NVManager.getSessionId());
    }
  }

  /**
   * Looks up the service once and caches it for later calls.
   */
  private IDirectAccessService getDAService() {
    if (daService == null) {
      daService = ServiceFactory.get(IDirectAccessService.class);
    }

    return daService;
  }

  /**
   * Submits one TerminalUpdateRunner per live listener so that the reader thread does not wait on
   * screen updates. A listener is skipped when its whole key equals currentSession.
   */
  private void notifyListeners(String currentSession, String response) {
    try {
      WeakReference<ITerminalListener> listener;
      if (LOG.isDebugEnabled()) {
        LOG.debug("Notifying session = " + currentSession);
      }
      if (!listeners.isEmpty()) {
        if (LOG.isDebugEnabled()) {
          LOG.debug("Listener count = " + listeners.size());
        }

        TerminalUpdateRunner runnable = null;
        Boolean shouldPush = Boolean.FALSE;

        Iterator<String> it = listeners.keySet().iterator();
        while (it.hasNext()) {
          String session = it.next();
          // skip the current session
          if ((currentSession == null)
                  || !currentSession.equals(session)) {
            listener = listeners.get(session);
            if (listener != null) {

              // A WeakReference made without a queue never reports as enqueued, so this check
              // amounts to the referent still being alive.
              if (!listener.isEnqueued() && (listener.get() != null)) {
                shouldPush = Boolean.TRUE;
                runnable = new TerminalUpdateRunner(listener.get(),
                        response, session, shouldPush);

                // Submits the request to execute the asynchronous
                // update
                NVThreadService.asyncSubmit(runnable);
              }
            } else {
              // the listenerRef was removed
              if (LOG.isDebugEnabled()) {
                LOG.debug("removing listener for session: "
                        + session);
              }
              // remove from the listener collection
              it.remove();
            }
          }
        }
      } else {
        LOG.debug("No listeners!!!");
      }
    } catch (Throwable t) {
      // Catching Throwable keeps the DeviceOutputListener loop alive when a notification fails.
      LOG.error("Exception notifying listeners", t);
    }
  }

  /**
   * Stores the listener host, port and token in the ADHOC registry under the token; nothing is
   * stored without params or a token.
   */
  private void registerSession(DirectAccessParams params) {
    // If null, nothing to do
    if ((params == null) || (params.getToken() == null)) {
      return;
    }

    RelayInfo info = new RelayInfo();
    info.setHost(params.getListenerHost());
    info.setKey(params.getToken());
    info.setPort(params.getListenerPort());

    Registry.register(RegistryType.ADHOC, params.getToken(), info);
  }

  /**
   * Only the first character of s is looked at: a printable one is added, and a control key such
   * as Enter clears the buffer. s must not be empty.
   */
  private void updateKeyBuffer(String s) {
    char c = s.charAt(0);
    if (c >= 32) {
      keyBuffer.append(c);
    } else {
      keyBuffer.setLength(0);
    }
  }
}
