/*
 * Full-screen editor for one FuelRecord. setRecord loads either an existing record or blank values
 * into working fields and shows the canvas. paint draws those fields with the active row
 * highlighted. keyPressed moves a row index (state) through the fields, edits digits, and on OK
 * writes back to the record or creates a new one through app.mainForm. Rows are -1 for the date
 * (existing records only), 0 title, 1 brand, 2 distance, 3 months, 4 km, 5 OK and 6 Cancel. A
 * pop-up list of existing titles can fill the title field; its count and visibleRows are computed
 * in paint and reused by keyPressed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class RecordEditCanvas extends Canvas
{
  private fuelControl app;
  private Display     display;

  /**
   * state is the focused row, from minState (-1 or 0) up to 6; count is the number of list entries
   * found by the last paint and also bounds DOWN movement inside the list.
   */
  private int width, height, y, lineHeight, state, count,
              months; // кол-во месяцев до новой записи

  public String title;
  public String brand;
  private int distance; // пробег отметки

  /**
   * estimate and days are only passed on when a new record is created; saving an existing record
   * leaves its own estimate and days unchanged.
   */
  private int estimate;
  private int days;
  private int km;

  private boolean     showList;

  /**
   * selected and scrollTop are absolute positions in the title list; the highlight is drawn at
   * selected-scrollTop, which the UP and DOWN handling keeps between 0 and visibleRows-1.
   */
  private int selectY, minState, scrollTop, selected, visibleRows, dayOfMonth;
  /**
   * dateCode packs a date as yearIndex*384 + monthIndex*32 + day, with monthIndex 0 to 11 and day
   * 1 to 31; paint shows the year as yearIndex + 6.
   */
  private short dateCode;

  /**
   * Month lengths indexed by monthIndex; the February entry is overwritten on every date step to
   * match the current year.
   */
  private int[] daysInMonth =
  {
    31, 28, 31, 30, 31, 30,
    31, 31, 30, 31, 30, 31
  };
  
  private FuelRecord record;

  public RecordEditCanvas( fuelControl fc )
  {
    this.app = fc;
    
    try
    {
      // Full-screen mode is only requested in display mode 2, and any exception from the call is
      // ignored so the canvas still opens.
      if ( app.displayMode == 2 ) setFullScreenMode( true );
    }
    catch ( Exception e){}

    showList = false;
    distance = 0;
    display = Display.getDisplay( app );
  }

  public final void setRecord( FuelRecord fr )
  {
    // Focus always starts on the title row, even for an existing record whose date row lies above
    // it.
    state = 0;

    record = fr;

    // A null record means a new entry: fields get placeholder text and zeros, and minState 0 keeps
    // the date row out of navigation. dateCode and distance keep whatever they held before.
    if ( record == null )
    {
      title = new String( "(пусто)" );
      brand = new String( "(пусто)" );
      months = 0;
      estimate = 0;
      km = 0;
      days = 0;
      minState = 0;
    }
    else
    {
      dateCode = record.dateCode;
      title    = record.title;
      brand    = record.brand;
      months   = record.months;
      estimate = record.estimate;
      distance = record.distance;
      km       = record.km;
      days     = record.days;
      
      // Existing records allow moving up to row -1, the date.
      minState = -1;
    }

    display.setCurrent( this );
  }

  protected final void paint( Graphics g )
  {
    width  = getWidth();
    height = getHeight();

    lineHeight = app.fonts.getLineHeight();

    g.setColor( 0xDEC8DE ); // фон всей канвы
    g.fillRect( 0, 0, width, height );

    g.setColor( 0x11EE ); // рамка по периметру канвы
    g.drawRect( 0, 0, width-1, height-1 );

    // Отрисовка фона для активной строки
    if ( state < 5 ) // если находимся в пределах редактирования
    {
      // The cases fall through, so each row adds the heights of all rows above it. For state 2
      // with a one-line title of height L and lineHeight L: 2 + 1.5L + L + L = 2 + 3.5L. The date
      // row (-1) matches no case and stays at 2.
      selectY = 2;
      switch ( state )
      {
        case 4: selectY += 1*lineHeight;
        case 3: selectY += 2*lineHeight+lineHeight/2;
        case 2: selectY += 1*lineHeight+lineHeight/2;
        case 1: selectY += app.fonts.measureWrappedHeight( width-4, title );
        case 0: selectY += 1*lineHeight;
      }
      g.setColor( 0xCC5555 );
      // Row 0 is highlighted over the whole wrapped title height; every other row gets one line.
      g.fillRect( 1, selectY, width-4, state == 0 ? app.fonts.measureWrappedHeight( width-4, title ) : lineHeight );
    }

    y = 0;
    g.setColor( 0 );

    // The header shows day, month and year from dateCode; for example 1093 = 2*384 + 10*32 + 5
    // gives day 5, month 11 and year 8. A new record shows no date.
    app.fonts.drawAligned( g, 2, ++y, "Регламент "+( record == null ? "" :
      ( fuelControl.formatTwoDigits( (int)( dateCode % 32 ) )+"."+
      fuelControl.formatTwoDigits( (int)( ( dateCode % (32*12) )/32+1 ) )+"."+
      fuelControl.formatTwoDigits( (int)( dateCode / (32*12) + 6 ) ) ) ), 5, 1 );
    // drawWrapped returns the y below the wrapped title, which becomes the base for the rows under
    // it.
    y = app.fonts.drawWrapped( g, 2, y += lineHeight, width-4, title );
    app.fonts.drawAligned( g, 2, y, "Марка: "+brand, 5, 1 ); y += lineHeight/2;
    app.fonts.drawAligned( g, 2, y += lineHeight, "Пробег: "+distance, 5, 1 ); y += lineHeight/2;
    app.fonts.drawAligned( g, 2, y += lineHeight, "Повтор через: ", 5, 1 );
    app.fonts.drawAligned( g, 2, y += lineHeight, months+" месяцев", 5, 1 );

    app.fonts.drawAligned( g, 2, y += lineHeight, km+" км.", 5, 1 );

    // The buttons show as selected when state reaches 5 or 6, the rows past the editable fields.
    app.drawButton( g, 10, y += lineHeight+2, width-20, lineHeight+6, state == 5, "ОК" );
    app.drawButton( g, 10, y += lineHeight+8, width-20, lineHeight+6, state == 6, "Отмена" );

    if ( showList )
    {
      // The pop-up shows three rows fewer than fit on screen and is centred vertically.
      visibleRows = height / lineHeight - 3;
      int listHeight = visibleRows * lineHeight;
      int listY = (height - listHeight) / 2 - 5;

      g.setColor( 0xC0C8FF );
      g.fillRoundRect( 10, listY, width-20, listHeight+10, 5, 5 );
      g.setColor( 0xCC5555 );
      g.drawRoundRect( 10, listY, width-20, listHeight+10, 5, 5 );

      g.fillRect( 13, listY+7+(selected-scrollTop)*lineHeight, width-28, lineHeight );

      g.setColor( 0xFF );
      app.fonts.setHorizontalAlign( 5, 1 );
      count = 0;
      // count ends equal to app.records.size; keyPressed relies on it for the DOWN limit and for
      // finding the selected entry.
      for ( int i = 0; i < app.records.size; i++, count++ )
      {
        if ( count >= scrollTop && count-scrollTop < visibleRows )
        {
          app.fonts.drawText( g, 14, listY+6+(count-scrollTop)*lineHeight, app.records.get( i ).title );
        }
      }

      // With no records the list closes itself and requests a fresh paint.
      if ( count == 0 )
      {
        showList = false;
        repaint();
      }

      fuelControl.drawScrollBar( g, width-15, listY+6, listHeight, count, visibleRows, scrollTop );
    }
  }

  public final void keyPressed( int key )
  {
    // The back key closes the list if it is open; otherwise it leaves for the main form without
    // saving.
    if ( app.backKeyCode != -1 && app.backKeyCode == key )
    {
      if ( showList )
      {
        showList = false;
      }
      else
      {
        display.setCurrent( app.mainForm );
      }
    }
    else if ( state == 2 && key >= '0' && key <= '9' )
    {
      // Digits are appended as decimals: distance 12 followed by key '5' gives 125. FIRE on the
      // same row drops the last digit.
      distance = distance * 10 + (key-'0');
    }
    else if ( state == 3 && key >= '0' && key <= '9' )
    {
      months = months * 10 + (key-'0');
    }
    else if ( state == 4 && key >= '0' && key <= '9' )
    {
      km = km * 10 + (key-'0');
    }
    else
    {
      switch ( key )
      {
        case '#':
          // '#' only deletes a digit on the months row.
          if ( state == 3 ) months /= 10;
          break;

        default:
        {
          switch ( getGameAction( key ) )
          {
            case LEFT:
              if ( state == -1 ) // если в поле даты, двигаемся по дням месяца
              {
                // Each step moves one code unit and skips day 0 and days past the month's length.
                // From 1 March (monthIndex 2, day 1), LEFT passes day 0 and days 31 to 29 of
                // February to stop on 28, or on 29 when yearIndex plus 2 is divisible by 4.
                do // пока не найден день, который существует в месяце
                {
                  dateCode--;
                  daysInMonth[1] = ( (int)(dateCode / (32*12)) + 2 ) % 4 == 0 ? 29 : 28; // костыль для определения високосного года по дате
                  dayOfMonth = dateCode % 32; // расчет дня
                }
                while ( dayOfMonth == 0 || ( daysInMonth[ ( dateCode % (32*12) )/32 ] < dayOfMonth ) ); // день в данном месяце задан правильно
              }
              break;
            case RIGHT:
              if ( state == -1 ) // если в поле даты, двигаемся по дням месяца
              {
                do // пока не найден день, который существует в месяце
                {
                  // From 31 December the next code is day 0 of the following year's January, which
                  // is skipped to land on 1 January.
                  dateCode++;
                  daysInMonth[1] = ( (int)(dateCode / (32*12)) + 2 ) % 4 == 0 ? 29 : 28; // костыль для определения високосного года по дате
                  dayOfMonth = dateCode % 32; // расчет дня
                }
                while ( dayOfMonth == 0 || ( daysInMonth[ ( dateCode % (32*12) )/32 ] < dayOfMonth ) ); // день в данном месяце задан правильно
              }
              // RIGHT on the title row opens the list of existing titles at its top, but only when
              // at least one record exists.
              if ( state == 0 && app.records.size > 0 )
              {
                showList = true;
                selected = 0;
                scrollTop = 0;
              }
              break;

            case UP:
              if ( showList )
              {
                if ( selected > 0 )
                {
                  selected--;
                  // Scrolling up keeps the selection at the top edge of the window.
                  if ( scrollTop > selected ) scrollTop--;
                }
              }
              else
              {
                // Navigation wraps: moving above minState goes to Cancel (6), and moving below 6
                // goes back to minState.
                if ( state > minState ) state--;
                else state = 6;
              }
              break;
            case DOWN:
              if ( showList )
              {
                if ( selected < count-1 )
                {
                  selected++;
                  if ( selected-scrollTop > visibleRows-1 ) scrollTop++;
                }
              }
              else
              {
                // For a new record, leaving the months row downward recomputes estimate. It uses
                // integer arithmetic on app.budget, app.pricePerUnit, app.odometerBase,
                // app.consumptionRate and the distance entered on row 2, before state moves on.
                if ( record == null && state == 3 )
                {
                  // автоматическая установка значения расчетной стоимости
                  estimate = ( app.budget + app.pricePerUnit * 100 - ( ( distance - app.odometerBase ) * app.consumptionRate ) / 10 ) / 100;
                }

                if ( state < 6 ) state++;
                else state = minState;
              }
              break;
            case FIRE:
              if ( showList )
              {
                // The loop walks the records up to the selected index and copies that entry's
                // title into the working title.
                count = 0;
                for ( int i = 0; i < app.records.size; i++ )
                {
                  if ( count++ == selected )
                  {
                    title = new String( app.records.get( i ).title );
                    break;
                  }
                }
                showList = false;
              }
              else switch ( state )
              {
                case 0: // переходим к полноэкранному редактированию названия записи
                  // Title editing hands over to app.primaryForm, preloaded with the current title;
                  // brand does the same through app.secondaryForm.
                  app.primaryForm.inputField.setString( title );
                  display.setCurrent( app.primaryForm );
                  break;
                case 1: // переходим к полноэкранному редактированию марки бренда
                  app.secondaryForm.inputField.setString( brand );
                  display.setCurrent( app.secondaryForm );
                  break;
                case 2:
                  // On the numeric rows, FIRE works as backspace by dropping the last digit.
                  distance /= 10;
                  break;
                case 3:
                  months /= 10;
                  break;
                case 4:
                  km /= 10;
                  break;
                case 5: // сохраняем введенное и возвращаемся на главный экран
                  // An existing record is updated in place, with copies of title and brand, then
                  // passed to updateRecord; otherwise addRecord builds a new record from the
                  // working values.
                  if ( record != null )
                  {
                    // редактирование записи
                    record.months     = months;
                    record.distance   = distance;
                    record.km         = km;
                    record.dateCode   = dateCode;
                    record.title      = new String( title );
                    record.brand      = new String( brand );

                    app.mainForm.updateRecord( record );
                  }
                  else
                  {
                    // добавление записи
                    app.mainForm.addRecord( title, months, distance, estimate, days, km, 1, brand );
                  }

                // Case 5 has no break, so after saving it falls through here, and both OK and
                // Cancel return to the main form.
                case 6: // переходим назад
                  display.setCurrent( app.mainForm );
                  break;
              }
              break;
          }
          break;
        }
      }
    }

    // Every key ends with a repaint, even when nothing changed.
    repaint();
  }
}
