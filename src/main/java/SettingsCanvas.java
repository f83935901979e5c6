/*
 * Settings wizard of six screens, 0 to 5: font size, calculation period, warning thresholds, price
 * format, and the menu and back key codes. paint draws the current screen from pending fields and
 * sets lastChoice, the last list row, which keyPressed then uses to bound the cursor. Focus is
 * either on a list row (buttonFocus 0, row given by cursor) or on a button: Next, OK or Cancel,
 * with screen 5 having no Next. Pending values reach app and app.settingsStore only when OK is
 * pressed; Cancel and the back key leave them unapplied.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class SettingsCanvas extends Canvas
{
  fuelControl    app;
  Display display;

  private int width, height;
  private int y, lineHeight, halfLine;
         /**
          * screen selects the page, cursor is the focused list row, and buttonFocus is the focused
          * button, with 0 meaning the list. The remaining fields hold pending values until OK;
          * periodChoice uses 1 and 2, while fontSizeChoice and priceChoice use row indices 0 to 2.
          */
         int screen, cursor, buttonFocus, lastChoice, fontSizeChoice, priceChoice, monthsPeriod, daysPeriod, kmWarning, daysWarning, periodChoice, menuKey, backKey;
  private int buttonWidth, buttonX;

  public SettingsCanvas( fuelControl fc )
  {
    app = fc;
    try
    {
      // Full-screen mode is only requested in display mode 2, and a failure of the call is
      // ignored.
      if ( app.displayMode == 2 ) setFullScreenMode( true );
    }
    catch ( Exception e){}

    // The wizard opens at screen 0; cursor and buttonFocus are reset neither here nor when moving
    // to later screens.
    screen = 0;
    display = Display.getDisplay( app );
  }

  protected final void paint( Graphics g )
  {
    width  = this.getWidth();
    height = this.getHeight();

    g.setColor( 0xC8DEDE );
    g.fillRect( 0, 0, width, height );
    g.setColor( 0xEE1111 );
    g.drawRect( 0, 0, width-1, height-1 );

    lineHeight = app.fonts.getLineHeight();
    // Buttons share one width, taken from the Cancel label plus 20 pixels, and are centred.
    buttonWidth = app.fonts.measureWidth( "Отмена" ) + 20;
    buttonX     = (width - buttonWidth)/2;
      
    y = 0;
    
    // halfLine places each option indicator at mid-row.
    halfLine = lineHeight/2+1;

    g.setColor( 0xFF );
    
    if ( screen == 0 )
    {
      // lastChoice is set on every paint, so the cursor limits in keyPressed follow whichever
      // screen was drawn last.
      lastChoice = 2;
      app.fonts.drawAligned( g, width/2, y, "Размер шрифта", 4, 1 );
      y += lineHeight+3;
      
      g.setColor( 0 );
      FontRenderer.drawIndicator( g, 10, y+halfLine, fontSizeChoice == 0 );
      app.fonts.drawAligned( g, 10+lineHeight, y, "Мелкий", 5, 1 ); y += lineHeight+3;
      FontRenderer.drawIndicator( g, 10, y+halfLine, fontSizeChoice == 1 );
      app.fonts.drawText( g, 10+lineHeight, y, "Средний" ); y += lineHeight+3;
      FontRenderer.drawIndicator( g, 10, y+halfLine, fontSizeChoice == 2 );
      app.fonts.drawText( g, 10+lineHeight, y, "Крупный" ); y += lineHeight+3;
    }
    else if ( screen == 1 )
    {
      lastChoice = 1;
      app.fonts.drawAligned( g, width/2, y, "Период расчета", 4, 1 );
      y += lineHeight+3;
      
      g.setColor( 0 );
      FontRenderer.drawIndicator( g, 10, y+halfLine, periodChoice == 1 );
      // Rows show the pending numbers, which LEFT and RIGHT change in place; the indicator marks
      // the one FIRE has chosen.
      app.fonts.drawAligned( g, 10+lineHeight, y, "Последние "+daysPeriod+" запр.", 5, 1 ); y += lineHeight+3;
      g.setColor( 0 );
      FontRenderer.drawIndicator( g, 10, y+halfLine, periodChoice == 2 );
      app.fonts.drawAligned( g, 10+lineHeight, y, "Последние "+monthsPeriod+" мес.", 5, 1 ); y += lineHeight+3;
    }
    else if ( screen == 2 )
    {
      lastChoice = 1;
      app.fonts.drawAligned( g, width/2, y, "Предупреждать за", 4, 1 );
      y += lineHeight+3;
      
      g.setColor( 0 );
      // This screen has only numeric rows and no indicator; its values change only through LEFT
      // and RIGHT.
      app.fonts.drawAligned( g, 10, y, ""+daysWarning+" дней", 5, 1 ); y += lineHeight+3;
      g.setColor( 0 );
      app.fonts.drawAligned( g, 10, y, ""+kmWarning+" км.", 5, 1 ); y += lineHeight+3;
    }
    else if ( screen == 3 )
    {
      lastChoice = 2;
      app.fonts.drawAligned( g, width/2, y, "Размер цены", 4, 1 );
      y += lineHeight+3;
      
      g.setColor( 0 );
      FontRenderer.drawIndicator( g, 10, y+halfLine, priceChoice == 0 );
      app.fonts.drawAligned( g, 10+lineHeight, y, "12.34", 5, 1 ); y += lineHeight+3;
      FontRenderer.drawIndicator( g, 10, y+halfLine, priceChoice == 1 );
      app.fonts.drawText( g, 10+lineHeight, y, "123.4" ); y += lineHeight+3;
      FontRenderer.drawIndicator( g, 10, y+halfLine, priceChoice == 2 );
      app.fonts.drawText( g, 10+lineHeight, y, "1234" ); y += lineHeight+3;
    }
    else if ( screen == 4 )
    {
      lastChoice = 0;
      app.fonts.drawAligned( g, width/2, y, "Клавиша МЕНЮ\\назад", 4, 1 );
      y += lineHeight+3;
      
      g.setColor( 0 );
      // lastChoice 0 leaves a single row; the hint below shows whether the captured code still
      // equals the app's current menu key.
      app.fonts.drawAligned( g, 10, y, menuKey == -1? "не назначена" : "назначена", 5, 1 ); y += lineHeight+3;
      if ( cursor == 0 && buttonFocus == 0 )
        app.fonts.drawAligned( g, 10, y, app.menuKeyCode == menuKey ? "нажми нужную." : "переназначена.", 5, 1 );
    }
    else if ( screen == 5 )
    {
      lastChoice = 0;
      app.fonts.drawAligned( g, width/2, y, "Клавиша ОТМЕНА", 4, 1 );
      y += lineHeight+3;
      
      g.setColor( 0 );
      app.fonts.drawAligned( g, 10, y, backKey == -1? "не назначена" : "назначена", 5, 1 ); y += lineHeight+3;
      if ( cursor == 0 && buttonFocus == 0 )
        app.fonts.drawAligned( g, 10, y, app.backKeyCode == backKey ? "нажми нужную." : "переназначена.", 5, 1 );
    }
    
    if ( buttonFocus == 0 )
      // если кнопки не "выбраны", то рисуем фокус у текущего параметра
      g.drawRect( 2, (cursor+1)*(lineHeight+3)-1, width-5, lineHeight+3 );
    // Screen 5 has no Next button, so its OK and Cancel are buttonFocus 1 and 2 instead of 2 and
    // 3.
    if ( screen != 5 )
      app.drawButton( g, buttonX, y+=5, buttonWidth, lineHeight+6, buttonFocus == 1, "Далее" );
    app.drawButton( g, buttonX, y+=lineHeight+8, buttonWidth, lineHeight+6,
      (screen != 5 && buttonFocus == 2) || (screen == 5 && buttonFocus == 1), "ОК" );
    app.drawButton( g, buttonX, y+=lineHeight+8, buttonWidth, lineHeight+6,
      (screen != 5 && buttonFocus == 3) || (screen == 5 && buttonFocus == 2), "Отмена" );
  }

  public final void keyPressed( int key )
  {
    // On the key screens, while the list has focus, any key not mapped to UP, DOWN or FIRE is
    // captured as the new code. This includes the current back key, because this test comes before
    // the back-key check.
    if ( screen == 4 && buttonFocus == 0 && getGameAction( key ) != UP && getGameAction( key ) != DOWN && getGameAction( key ) != FIRE )
    {
      menuKey = key;
    }
    else if ( screen == 5 && buttonFocus == 0 && getGameAction( key ) != UP && getGameAction( key ) != DOWN && getGameAction( key ) != FIRE )
    {
      backKey = key;
    }
    else if ( app.backKeyCode != -1 && app.backKeyCode == key )
    {
      // The back key leaves without saving, so no pending value reaches app.
      display.setCurrent( app.mainForm );
    }
    else
    {
      switch (getGameAction( key ))
      {
        // меняем значение текущего параметра
        case RIGHT:
          if ( screen == 1 )
          {
            if ( cursor == 0 )
            {
              // The values step by 5 days, 1 month, 1 day and 50 km. Only lower bounds are
              // enforced: for example, daysPeriod 7 minus 5 is 2 and is raised to 5.
              daysPeriod += 5;
            }
            else if ( cursor == 1 )
            {
              monthsPeriod++;
            }
          }
          else if ( screen == 2 )
          {
            if ( cursor == 0 )
            {
              daysWarning++;
            }
            else if ( cursor == 1 )
            {
              kmWarning += 50;
            }
          }
          break;
        case LEFT:
          if ( screen == 1 )
          {
            if ( cursor == 0 )
            {
              if ( (daysPeriod -= 5) < 5 ) daysPeriod = 5;
            }
            else if ( cursor == 1 )
            {
              if ( --monthsPeriod < 1 ) monthsPeriod = 1;
            }
          }
          else if ( screen == 2 )
          {
            if ( cursor == 0 )
            {
              if ( --daysWarning < 1 ) daysWarning = 1;
            }
            else if ( cursor == 1 )
            {
              if ( (kmWarning -= 50) < 50 ) kmWarning = 50;
            }
          }
          break;
        
        case UP:
          if ( buttonFocus > 0 ) // перемещаем внимание на предыдущую кнопку
          {
            buttonFocus--;
            // Leaving the buttons upward lands on the last list row.
            if ( buttonFocus == 0 ) cursor = lastChoice; // перемещаем внимание с последней кнопки опять на список
          }
          else if ( cursor > 0 ) // перемещаем внимание на предыдущий выбор
          {
            cursor--;
          }
          break;
        case DOWN:
          // DOWN walks the list first, then the buttons, stopping at Cancel.
          if ( cursor < lastChoice ) // перемещаем внимание на следующий выбор
          {
            cursor++;
          }
          else if ( buttonFocus < ( screen == 5 ? 2 : 3 ) ) // перемещаем внимание на следующую кнопку
          {
            buttonFocus++;
          }
          break;
        case FIRE:
          if ( buttonFocus > 0 ) // если фокус на одной из кнопок "далее","ок","отмена" то обрабатываем их
          {
            // Cancel returns without writing anything.
            if ( buttonFocus == 3 || ( screen == 5 && buttonFocus == 2 ) ) // нажатие кнопки "отмена" - только вернуться на главный экран
            {
              display.setCurrent( app.mainForm );
            }
            else if ( buttonFocus == 2 || ( screen == 5 && buttonFocus == 1 ) ) // нажатие кнопки "ок" - запомнить введенное и вернуться на главный экран
            {
              // Each assignment sets the app value and writes the same value as a decimal string
              // under its byte slot in settingsStore.
              app.settingsStore.writeString( (byte)0, ""+(app.fontSize       =fontSizeChoice) );
              app.settingsStore.writeString( (byte)1, ""+(app.period         =periodChoice) );
              app.settingsStore.writeString( (byte)2, ""+(app.monthsPeriod   =monthsPeriod) );
              app.settingsStore.writeString( (byte)3, ""+(app.daysPeriod     =daysPeriod) );
              app.settingsStore.writeString( (byte)5, ""+(app.daysWarning    =daysWarning) );
              app.settingsStore.writeString( (byte)6, ""+(app.kmWarning      =kmWarning) );
              app.settingsStore.writeString( (byte)7, ""+(app.menuKeyCode    =menuKey) );
              app.settingsStore.writeString( (byte)8, ""+(app.backKeyCode    =backKey) );
              app.settingsStore.writeString( (byte)9, ""+(app.priceChoice    =priceChoice) );
              // priceStep of 100, 10 or 1 matches the two, one or zero decimal places shown for
              // price options 0, 1 and 2.
              app.priceStep = app.priceChoice == 0 ? 100 : app.priceChoice == 1 ? 10 : 1;
              display.setCurrent( app.mainForm );
            }
            else // нажатие кнопки "далее" - перейти к следующему экрану настроек
            {
              // Next advances the page with cursor and buttonFocus unchanged, so the button at
              // position 1 stays focused on the next screen; on screen 5 that button is OK.
              screen++;
            }
          }
          else // фокус на списке - запоминаем выбранный вариант
          {
            // FIRE on a list row stores the choice; screens 2, 4 and 5 have nothing to choose
            // here. Period rows map to 1 and 2 to match the indicator checks in paint.
            switch (screen)
            {
              case 0:
                fontSizeChoice = cursor;
                break;
              case 1:
                periodChoice = cursor+1;
                break;
              case 3:
                priceChoice = cursor;
                break;
            }
          }
          break;
      }
    }
    
    repaint(); // обновляем экран
  }
}
