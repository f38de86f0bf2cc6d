/*
 * Converts composite values between Java objects and the server's byte encoding, in both
 * directions. toStruct and toArray build a tree of TypeData nodes (STRUCT and ARRAY nodes, with
 * scalar leaves made by toMemberObj through the per-class binders). typeDataToBytes then
 * serializes that tree through arrayToBytes, sarrayToBytes, ctlnToBytes, objToBytes and
 * recordToBytes. Reading goes the other way: bytesToTypeData dispatches on the type code, and
 * every reader advances the one shared cursor m_offset of a context TypeData. bytesToObj records
 * each decoded object in m_objRefArr so that later back-references can be resolved by pack id.
 * toBytes adds an outer header of a fixed marker and check info, and objBlobToBytes and
 * objBlobToObj strip or skip that header.
 */
package dm.sql;

import dm.jdbc.dataConvertion.CType2JType;
import dm.jdbc.dataConvertion.Convertion;
import dm.jdbc.dbaccess.Const;
import dm.jdbc.dbaccess.DBError;
import dm.jdbc.desc.CommDesc;
import dm.jdbc.desc.DTypeInfo;
import dm.jdbc.driver.DmBigDecBinder;
import dm.jdbc.driver.DmBooleanBinder;
import dm.jdbc.driver.DmByteArrBinder;
import dm.jdbc.driver.DmByteBinder;
import dm.jdbc.driver.DmDateBinder;
import dm.jdbc.driver.DmDoubleBinder;
import dm.jdbc.driver.DmFloatBinder;
import dm.jdbc.driver.DmIntBinder;
import dm.jdbc.driver.DmIntvDTBinder;
import dm.jdbc.driver.DmIntvYMBinder;
import dm.jdbc.driver.DmLongBinder;
import dm.jdbc.driver.DmShortBinder;
import dm.jdbc.driver.DmStringBinder;
import dm.jdbc.driver.DmTimeBinder;
import dm.jdbc.driver.DmTimestampBinder;
import dm.jdbc.driver.DmdbBlob;
import dm.jdbc.driver.DmdbClob;
import dm.jdbc.driver.DmdbConnection_bs;
import dm.jdbc.driver.DmdmTimeBinder;
import dm.jdbc.util.Comparison;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Map;
import java.util.Vector;

public class TypeData
{
   /**
    * The Java value this node carries: a boxed scalar, a Blob or Clob, an ARRAY or a STRUCT. Null
    * stands for an SQL null, which typeDataToBytes writes as two zero bytes.
    */
   Object m_dumyData=null;
   
   /**
    * Encoded bytes of the value. A binder fills it on the write side; on the read side it holds
    * the raw body slice. For most scalar codes typeDataToBytes copies it after a 2-byte length.
    */
   byte [] m_dataBuf=null;
    
   /**
    * Read cursor into the buffer being parsed. When a TypeData serves as the parse context, each
    * bytesTo* method reads at this position and moves it forward, so nested calls carry on where
    * the previous one stopped.
    */
   int m_offset=0;

   int m_bufLen;

   /**
    * Check-info bytes taken from the outer object-blob header by objBlob_GetChkBuf, which also
    * sets m_isFromBlob.
    */
   byte [] m_objBlobDescBuf=null;

   boolean m_isFromBlob=false;
    
   /**
    * Index of the last slot in m_objRefArr. It starts at -1, so the first addObjToRefArr makes it
    * 0, which matches the vector index of that first slot.
    */
   int m_packid=-1;

   /**
    * Objects decoded so far in one parse, indexed by pack id. findObjByPackId reads from it to
    * resolve back-references.
    */
   Vector m_objRefArr=new Vector(0);

   /**
    * The offset starts at 0, so a context made here parses from the first byte. The buffer to
    * parse is passed separately to each reader rather than taken from m_dataBuf.
    */
   TypeData ( Object dumyData , byte [] pack )
   {
      m_dumyData = dumyData ; m_offset=0 ; m_bufLen = 0 ; m_dataBuf=pack ;
   }
    
   /**
    * Builds one TypeData for each declared member of the struct descriptor, taking member idx from
    * dumyData[idx], so dumyData needs at least getStrctMemSize() entries. Member codes 117 and 122
    * become ARRAY nodes, 119 and 121 become STRUCT nodes, and every other code goes to
    * toMemberObj. A value already of the target class is kept as it is; an Object[] is converted
    * recursively with the member's own descriptor.
    */
   public static TypeData[] toStruct(Object[]     dumyData 
                                    ,TypeDescriptor emDesc) throws SQLException {
      TypeData[]      tdObj    = null ;
      int             memSize  = emDesc.getStrctMemSize();

      tdObj = new TypeData[memSize] ;      
      for (int idx = 0; idx < memSize ; idx++)
      {
         switch (emDesc.m_fieldsObj[idx].getDType())
	       {
	          case 117: 
             case 122: 
			         {
			            // A null member gets a node with a null value, which typeDataToBytes later
			            // writes as the two-byte null header.
			            if (null == dumyData[idx])
			            {
			               tdObj[idx] = new TypeData( null , null ) ;
			            } 
			            else if (dumyData[idx] instanceof ARRAY)
			            {
			               tdObj[idx] = new TypeData ( dumyData[idx] , null ) ;
			            } 
			            else
			            {
			               // An Object[] is turned into an ARRAY by converting each element with
			               // this member's descriptor. A value of any other class fails the
			               // Object[] cast.
			               tdObj[idx] = new TypeData ((new ARRAY( toArray( (Object[])dumyData[idx] 
                                                        ,emDesc.m_fieldsObj[idx]), emDesc.m_fieldsObj[idx])),null); 
			            }
			         }
               break;
            case 119: 
            case 121: 
			         {
			            if (null == dumyData[idx])
			            {
			               tdObj[idx] = new TypeData( null , null ) ;
			            } 
			            else if (dumyData[idx] instanceof STRUCT) 
			            {
			               tdObj[idx] = new TypeData ( dumyData[idx] , null ) ;
			            } 
			            else if (dumyData[idx] instanceof SQLData)
			            {
			               // An SQLData value is accepted only when its SQL type name equals the
			               // member's full type name exactly; otherwise error 6007 is thrown. On a
			               // match the value writes itself into a DmdbSQLOutput, and the collected
			               // attributes are converted recursively into a STRUCT.
			               String sqlTypeName = (( SQLData )dumyData[idx]).getSQLTypeName();
			               if (sqlTypeName != null && sqlTypeName.equals(emDesc.m_fieldsObj[idx].getFulName()))
				            {
					            DmdbSQLOutput sqlOut = new DmdbSQLOutput() ;
					            (( SQLData )dumyData[idx]).writeSQL(sqlOut);
					            STRUCT results = new STRUCT(toStruct(sqlOut.getAttribs(), 
                                                         emDesc.m_fieldsObj[idx]), emDesc.m_fieldsObj[idx]);
					            tdObj[idx] = new TypeData ( results , null ) ;
				            } else
				            {
					            DBError.throwSQLException( 6007 ) ;
				            }
			            } else
			            {
			               // Any other value is taken as an Object[] of the struct's attributes in
			               // declared order.
			               tdObj[idx] = new TypeData ((new STRUCT( toStruct((Object[])dumyData[idx] ,
                                  emDesc.m_fieldsObj[idx]), emDesc.m_fieldsObj[idx])),null); 
			            }
			        }
               break;
            default : 
			         {
				        tdObj[idx] = toMemberObj( dumyData[idx] , emDesc.m_fieldsObj[idx] ) ;
			         }
         }
      }
      return tdObj ; 
   }

   /**
    * Converts each element of dumyData with the element descriptor aryDesc.m_arrObj. The switch
    * tests the element type code, so all elements take the same branch. The result has
    * dumyData.length entries, and an empty input gives an empty array.
    */
   public static TypeData[] toArray(Object[] dumyData , TypeDescriptor aryDesc) throws SQLException {
      TypeData[]      tdObj      = null ;
      int             arraySize  = dumyData.length ; 

      tdObj = new TypeData[arraySize] ;
      for (int idx = 0; idx < arraySize ; idx++)
      {
         switch (aryDesc.m_arrObj.getDType())
         {
            case 119 : 
            case 121 : 
               {
			         if (null == dumyData[idx])
			         {
			           tdObj[idx] = new TypeData( null , null ) ;
			         } 
			         else if (dumyData[idx] instanceof STRUCT)
			         {
			           tdObj[idx] = new TypeData ( dumyData[idx] , null ) ;
			         } else
			         {
			           tdObj[idx] = new TypeData ((new STRUCT( toStruct( (Object[])(dumyData[idx]) ,
                                    aryDesc.m_arrObj) , aryDesc.m_arrObj)),null); 
			         }
               }
               break;
            case 117 :
            case 122 : 
            {
               if (null == dumyData[idx])
			      {
			         tdObj[idx] = new TypeData( null , null ) ;
			      } 
               else if (dumyData[idx] instanceof ARRAY)
               {
                  tdObj[idx] = new TypeData ( dumyData[idx] , null ) ;
               }
               else
               {
                  // A nested-array value that is not an Object[] is expanded by makeupObjToArr
                  // when the element descriptor has its own element descriptor. The converted
                  // Object[] is stored back into dumyData, so the caller's array is changed in
                  // place.
                  if ((!(dumyData[idx] instanceof Object[])) && (null != aryDesc.m_arrObj.m_arrObj))
                  {
                     dumyData[idx] = makeupObjToArr( dumyData[idx] , aryDesc.m_arrObj) ;
                  }
                  tdObj[idx] = new TypeData (new ARRAY( toArray( (Object[])dumyData[idx] , 
                                                         aryDesc.m_arrObj) , aryDesc.m_arrObj), null); 
               }
            }
               break;
       default :
               {
                  tdObj[idx] = toMemberObj( dumyData[idx] , aryDesc.m_arrObj ) ;
               }
         }
      }
      return tdObj ; 
   }


   /**
    * Turns an Integer, Long or String into a per-item Byte array for a nested array. Integer and
    * Long are first written as binary digit strings, so Integer 5 becomes "101". A String is used
    * as given. Convertion.String_char_2CType then encodes that string into count bytes for the
    * item code.
    */
   private static Object[] makeupObjToArr( Object dumyData , TypeDescriptor emDesc) throws SQLException
   {
      Object[]           resObj      = null ;
      int                count       = 1 ;
      int                itemDType   = 0 ;
      byte [] resBuf      = null ;
      String             strBinary   = "" ;
      int                flagB       = 0 ;
       
      // a fixed-length array keeps its declared length, otherwise the value's length is used
      flagB =  (emDesc.getDType() ) == 122 ? 0 : 1 ;
      if ( 122  == (emDesc.getDType() ) )
      {
         count =  emDesc.m_length ;
      } 
      // The item code comes from this nested descriptor's own element descriptor. Only item codes
      // 17, 18, 3 and 4 pass the switch; any other code throws 6036.
      itemDType = emDesc.m_arrObj.getDTypeInfo().getDType() ;
      switch(itemDType )
      {
         case 17 : 
         case 18 : 
		   case 3  : 
		   case 4  :
               break ;
            default :
               DBError.throwSQLException(6036);
               return null ;
      }
      if (dumyData instanceof Integer) 
      {
         strBinary = Integer.toBinaryString(((Integer)dumyData).intValue()) ;
      } else if (dumyData instanceof Long)
      {
         strBinary = Long.toBinaryString(((Long)dumyData).longValue()) ;
      } else if (dumyData instanceof String)
      {
         strBinary = (String)dumyData ;
      } else 
      {
         DBError.throwSQLException (6007) ;
      }
      // Example: for code 122 with a declared length of 8 and the value "101", count stays 8. For
      // any other code count becomes 3, the length of the digit string.
      count = (flagB == 1 ) ? strBinary.length() : count ;
      resObj = new Object[count] ;
      resBuf = Convertion.String_char_2CType(strBinary, count, itemDType, emDesc.getServerEncoding());
      for (int i = 0 ; i < count ; i ++)
      {
         // Each encoded byte is boxed, so resBuf needs at least count bytes.
         resObj[i] = new Byte(resBuf[i]);
      }
      return resObj ;
      
   }

   /**
    * Encodes one scalar value into bytes for the member's type code, precision and scale, using
    * the server encoding and the connection's client and database time zones. The value's class
    * picks the binder, and the order of the instanceof tests matters: java.sql Date, Time and
    * Timestamp are tested before java.util.Date, and the specific Number classes before the
    * general Number branch. The result holds both the original object and its encoded bytes.
    */
   private static TypeData toMemberObj(Object o
	                                  ,TypeDescriptor emDesc) throws SQLException
   {
	   byte [] data        = null ;
      int       scale       = emDesc.m_dTypeInfo.getScale() ;
      int       prec        = emDesc.m_dTypeInfo.getPrec() ;
      int       dType       = emDesc.m_dTypeInfo.getDType() ;
      short     tz          = emDesc.m_conn.getTz() ;
      short     dbtz        = emDesc.m_conn.getDbTz() ;
      String    encoding    = emDesc.m_conn.getServerEncoding() ;


	   // A null value gives a node with no value and no bytes, the null form used throughout this
	   // file.
	   if (null == o) 
	   {
	      return new TypeData(null, null);
	   }
	   if ( o instanceof String )
	   {
    	   data = DmStringBinder.toDbBytes ((String) o , dType, prec, scale, encoding, tz, dbtz) ;
 	   }
	   else if ( o instanceof Integer )
	   {
	       data = DmIntBinder.toDbBytes( (Integer) o , dType, prec, scale, encoding, tz, dbtz ) ;
	   }
  	   else if ( o instanceof Short )
	   {
	       data = DmShortBinder.toDbBytes( (Short) o , dType, prec, scale, encoding, tz, dbtz ) ;
	   }
  	   else if ( o instanceof Long )
	   {
	       data = DmLongBinder.toDbBytes( (Long) o , dType, prec, scale, encoding, tz, dbtz ) ;
	   }
  	   else if ( o instanceof Double )
	   {
		   data = DmDoubleBinder.toDbBytes((Double) o, dType, prec, scale, encoding);
	   }
  	   else if ( o instanceof Float )
	   {
		   data = DmFloatBinder.toDbBytes((Float) o, dType, prec, scale, encoding);
	   }
  	   else if ( o instanceof Byte )
	   {
	       data = DmByteBinder.toDbBytes( (Byte) o , dType, prec, scale, encoding, tz, dbtz ) ;
	   }
  	   else if ( o instanceof BigDecimal )
	   {
           data = DmBigDecBinder.toDbBytes ((BigDecimal) o, dType, prec, scale, encoding);
	   }
  	   else if ( o instanceof Number )
	   {
		   data = DmBigDecBinder.toDbBytes(new BigDecimal(String.valueOf(o)), dType, prec, scale, encoding) ;
	   }
  	   else if ( o instanceof Date )
	   {
           data = DmDateBinder.toDbBytes ((Date) o, dType, prec, scale, encoding, tz, dbtz) ;
	   }
	   else if ( o instanceof Time )
	   {
	       data = DmTimeBinder.toDbBytes ((Time) o, dType, prec, scale, encoding, tz, dbtz) ;
	   }
	   else if ( o instanceof Timestamp )
	   {
           data = DmTimestampBinder.toDbBytes((Timestamp)o, dType, prec, scale, encoding, tz, dbtz) ;
	   }
	   else if (o instanceof Blob )
	   {
    	  if((dType == 12 ))
    	  {
     		return new TypeData(o, null);
    	  } else
    	  {
      		DBError.throwSQLException (6007) ;
    	  }
    	  data = null ;
	   }
	   else if (o instanceof Clob )
	   {
     	  if((dType == 19 ))
    	  {
      		return new TypeData(o, null);
    	  } else
    	  {
      		DBError.throwSQLException (6007) ;
    	  }
    	  data = null ;
	   }
	   else if ( o instanceof byte[] )
	   {
           data = DmByteArrBinder.toDbBytes((byte[])o, dType, prec, scale) ;
	   }
	   else if ( o instanceof Boolean )
	   {
           data = DmBooleanBinder.toDbBytes ((Boolean) o, dType, prec, scale, encoding);
	   }
	   else if ( o instanceof DmdbIntervalDT )
	   {
           data = DmIntvDTBinder.toDbBytes ((DmdbIntervalDT) o, dType, prec, scale, encoding);
	   }
	   else if ( o instanceof DmdbIntervalYM )
	   {
           data = DmIntvYMBinder.toDbBytes ((DmdbIntervalYM) o, dType, prec, scale, encoding);
	   }
	   else if (o instanceof DmdbTime) 
	   {
		   data = DmdmTimeBinder.toDbBytes((DmdbTime) o, dType, prec, scale, encoding,tz,dbtz);
	   }
	   else if (o instanceof DmdbTimeZone)
	   {
		   switch (dType)
		   {
		      case 0:
		      case 1:
	          case 2:	          
	          case 19:
	        	  data = DmStringBinder.toDbBytes(String.valueOf(o), dType, prec, scale, encoding,tz,dbtz);
		          break;
		
		      case 22:
			      data = Convertion.TimeZoneToByteArray((DmdbTimeZone) o);
			      break;
		
		      case 23:
			      data = Convertion.DateTimeZoneToByteArray((DmdbTimeZone) o);
			      break;
		        
		      default:
		          DBError.throwSQLException (6007) ;		     
		   }
	   }
	   else if (o instanceof Character) 
	   {
		   data = DmStringBinder.toDbBytes(String.valueOf(o), dType, prec, scale, encoding,tz,dbtz);
	   }
       else if (o instanceof java.util.Date )
       {
           data = DmDateBinder.toDbBytes(new Date(((java.util.Date)o).getTime() ), dType, prec, scale, encoding, tz, dbtz) ;
       }
	   else
	   {
	      // Any value class not matched above is rejected as unsupported.
	      DBError.throwUnsupportedSQLException () ; 
	   }
	   return new TypeData(o, data);
   }     

   /**
    * Writes one member as a zero byte, a presence byte and then the body. A null value gives just
    * two zero bytes. Codes 12, 19, 117, 119, 121 and 122 append the nested encoding directly. Code
    * 13 writes no body. Every other code writes a 2-byte length followed by m_dataBuf; for
    * example, 3 bytes of data give 0, 1, the length 3 and the 3 bytes, 7 bytes in all.
    */
   private static byte[] typeDataToBytes ( TypeData tdOb , TypeDescriptor typeDesc ) throws SQLException
   {
      int                dType   = typeDesc.getDType() ;
      int                i, j    = 0 ;
	   byte []       res     = null ;
	   byte []       buf2    = null ;
	   byte [] tmpBuf  = null ;

	   if (null == tdOb.m_dumyData)
	   {
	      res = realocBuffer(null , 0 , 2) ;
	      Convertion.setByte (res, 0, (byte)0);
	      Convertion.setByte (res, 1, (byte)0);
	      return res;	      
	   }
      switch ( dType )
      {
         case 12:
         case 19:
		   {
            tmpBuf = convertLobToBytes( tdOb.m_dumyData , typeDesc.getDTypeInfo() , typeDesc.getServerEncoding() ) ;
            res = realocBuffer(null , 0 , tmpBuf.length + 1 + 1) ;
            Convertion.setByte (res, 0, (byte)0);
            i = 1 ;
		    Convertion.setByte (res, i, (byte)1);
		    i++;
		    System.arraycopy(tmpBuf, 0, res, i, tmpBuf.length);

		   }
		   break;
	    case 13:
		   {
            res = realocBuffer(null , 0 , 2) ;
            Convertion.setByte (res, 0, (byte)0);
		    // The boolean value lives in the presence byte itself, and bytesToTypeData reads it
		    // back from there, so a boolean takes exactly two bytes. A missing or empty buffer
		    // writes 0.
		    if ( null != tdOb.m_dataBuf && tdOb.m_dataBuf.length > 0 ){
               Convertion.setByte (res, 1, tdOb.m_dataBuf[0]);
            } else {
               Convertion.setByte (res, 1, (byte)0);
            }
		   }
		   break;
         case 117 : 
         { tmpBuf = arrayToBytes( (ARRAY)(tdOb.m_dumyData) , typeDesc) ;
				 res = realocBuffer(null , 0 , tmpBuf.length + 1 + 1) ;
				 Convertion.setByte (res, 0, (byte)0);
				 i = 1 ;
				 Convertion.setByte (res, i, (byte)1);
				 i++;
				 System.arraycopy(tmpBuf, 0, res, i, tmpBuf.length);
         }
         break ;
        case 119    : 
       { 
          tmpBuf = objToBytes(  (STRUCT)( tdOb.m_dumyData) , typeDesc ) ;
          res = realocBuffer(null , 0 , tmpBuf.length + 1 + 1) ;
          Convertion.setByte (res, 0, (byte)0);
          i = 1 ;
	      Convertion.setByte (res, i, (byte)1);
	      i++;
	      System.arraycopy(tmpBuf, 0, res, i, tmpBuf.length);			
		}
        break ;
        case 121    :  
       { 
          tmpBuf = recordToBytes(  (STRUCT)( tdOb.m_dumyData) , typeDesc ) ;
          res = realocBuffer(null , 0 , tmpBuf.length + 1 + 1) ;
          Convertion.setByte (res, 0, (byte)0);
          i = 1 ;
	      Convertion.setByte (res, i, (byte)1);
	      i++;
	      System.arraycopy(tmpBuf, 0, res, i, tmpBuf.length);			
		}
        break ;
         case 122 : 
         { tmpBuf = sarrayToBytes( (ARRAY)(tdOb.m_dumyData) , typeDesc) ;
				 res = realocBuffer(null , 0 , tmpBuf.length + 1 + 1) ;
				 Convertion.setByte (res, 0, (byte)0);
				 i = 1 ;
				 Convertion.setByte (res, i, (byte)1);
				 i++;
				 System.arraycopy(tmpBuf, 0, res, i, tmpBuf.length);
         }
         break ;
         default : 
         { buf2=tdOb.m_dataBuf ;
           j=buf2.length;
           res = realocBuffer(null , 0 ,  j+1+1+2) ;
           Convertion.setByte (res, 0, (byte)0);
	       i = 1 ;
		   Convertion.setByte (res, i, (byte)1);
		   i++;
            
           Convertion.setShort (res, i, (short) j);
           i += 2 ;
           System.arraycopy( buf2, 0, res , i , j ) ;
        }                        
      }
      return  res ;
   }

   /**
    * The body is a 4-byte length followed by the content. dType 12 must hold a DmdbBlob and 19 a
    * DmdbClob; other Blob or Clob classes fail the cast. For a Clob the length and the content are
    * those of the text encoded in the server encoding.
    */
   private static byte[] convertLobToBytes( Object lob , DTypeInfo dTypeInfo , String encoding ) throws SQLException {
      byte [] subRes = null ;
      int  i = 0 ;
      int  len = 0 ;
      if (dTypeInfo.getDType() == 12) { 
         DmdbBlob blob  = (DmdbBlob)lob ;
         // The whole blob is read from position 1, since JDBC LOB positions start at 1.
         len      = (int)blob.getLobLen() ;
         byte [] buff = blob.getBytes(1 , len) ;
         subRes = new byte[4+len] ;
         Convertion.setInt(subRes, i, len);
         i += 4;
         System.arraycopy( buff  , 0 , subRes , i , len ) ;
      } else if (dTypeInfo.getDType() == 19) 
      {
         DmdbClob clob  = (DmdbClob)lob ;
         len        = (int)clob.getLobLen() ;
         
         // getSubString also starts at 1. The text is then encoded in the server encoding, so the
         // length written is the byte count of that encoding.
         byte [] subResTemp = Convertion.getBytes (clob.getSubString(1 ,len), encoding);
         subRes    = new byte[4+subResTemp.length] ;
         Convertion.setInt(subRes, i, subResTemp.length);
         i += 4;
         System.arraycopy( subResTemp , 0 , subRes , i , subResTemp.length ) ;
      } else
      {
         DBError.throwSQLException(6007) ;
      }
      return subRes ;
   } 
   
	
   /**
    * Collection descriptors (objId 4) are handed to ctlnToBytes. Otherwise the layout is a 4-byte
    * total length that counts its own 8 header bytes, a 4-byte length from the array descriptor,
    * and then each element's typeDataToBytes output in order. Example: two 7-byte elements give
    * all = 14 + 8 = 22. bytesToSArray reads the second int as the number of items to parse.
    */
   public static byte[] sarrayToBytes(ARRAY tdOb, TypeDescriptor typeDesc) throws SQLException {
      byte [] res      = null ;
      byte [][] tmpBuf   = new byte[tdOb.m_arrData.length][] ;
      int i            = 0 ;
      int all          = 0 ;

      if ( typeDesc.getObjId() == 4)
	   { return ctlnToBytes(  tdOb, typeDesc ) ;	} 
      for (int itemCount=0; itemCount < tdOb.m_arrData.length; itemCount++)
      {

           tmpBuf[itemCount] = typeDataToBytes((tdOb.m_arrData)[itemCount], typeDesc.m_arrObj);
           all= all + tmpBuf[itemCount].length ;

      }
   
      
      all += 8;
      res = realocBuffer(null , 0 , all) ;

      Convertion.setInt(res, i, all);
      i += 4;
      Convertion.setInt(res, i, tdOb.m_arrDesc.getLength());
      i += 4;

      for (int itemCount=0; itemCount<tdOb.m_arrData.length; itemCount++)
      {
		 System.arraycopy(tmpBuf[itemCount], 0, res, i, tmpBuf[itemCount].length);
		 i += tmpBuf[itemCount].length;
      }
      return  res ;
   }
   
   /**
    * Writes the collection layout that bytesToObj reads: a tag byte of 0, which checkObjExist
    * treats as an inline object, a 4-byte length, a 2-byte collection type, the 2-byte element
    * type code, a 4-byte element count, and then each element as typeDataToBytes writes it.
    * bytesToClnt reads the collection type, and bytesToNestTab skips the element code and reads
    * the count.
    */
   public static byte[] ctlnToBytes(ARRAY tdOb , TypeDescriptor typeDesc) throws SQLException  {
      byte [] res      = null ; 
      byte [][] tmpBuf = new byte[tdOb.m_arrData.length][] ;
      int    j         = 0 ;
      // header: 1 tag byte, 4 length bytes, then collection type, item type and item count
      int    all       = 5 + 8 ;
      int    itemCount  = 0 ;
	  

      for ( itemCount = 0 ; itemCount < tdOb.m_arrData.length ; itemCount ++ )
      {
        tmpBuf[itemCount] = typeDataToBytes( (tdOb.m_arrData)[itemCount] , typeDesc.m_arrObj ) ;
        all = all + tmpBuf[itemCount].length ;
      }
      
      res = realocBuffer(null , 0 , all) ;
      Convertion.setByte(res, 0, (byte)0);
      j = 1;
      j += 4;
      Convertion.setShort(res, j, (short)typeDesc.getCltnType());
      j += 2;
      Convertion.setShort(res, j, (short)(typeDesc.m_arrObj.getDType()));
      j += 2;
      Convertion.setInt(res, j, tdOb.m_arrData.length);
      j += 4;

      for (itemCount=0; itemCount<tdOb.m_arrData.length; itemCount++)
      {
         System.arraycopy( tmpBuf[itemCount] , 0 , res , j , tmpBuf[itemCount].length ) ;
         j += tmpBuf[itemCount].length ;
      }
      
      // The length is filled in after the elements are copied, when j has reached the end. It
      // counts every byte, the tag and itself included, so an empty collection gets the value 13.
      Convertion.setInt(res, 1, j);

      return  res ;
   } 

   /**
    * Layout read by bytesToArray: five ints (total length, element count, 0 in the item-size slot,
    * object count, string count), then objCount+strCount 4-byte offsets from m_objStrOffs, then
    * the elements. Example: two 7-byte elements with no objects or strings give 14 + 20 = 34
    * bytes. Collection descriptors are handed to ctlnToBytes.
    */
   public static byte[] arrayToBytes(ARRAY tdOb , TypeDescriptor typeDesc) throws SQLException  {
      byte [] res      = null ; 
      byte [][] tmpBuf = new byte[tdOb.m_arrData.length][] ;
      int    i         = 0 ;
      int    j         = 0 ;
      int    all       = 0 ;
      int    itemCount  = 0 ;

      if ( typeDesc.getObjId() == 4 )
      { return ctlnToBytes( tdOb , typeDesc ) ;	} 
      for( itemCount = 0 ; itemCount < tdOb.m_arrData.length ; itemCount ++)       
      {
		 tmpBuf[itemCount] = typeDataToBytes( (tdOb.m_arrData)[itemCount] , typeDesc.m_arrObj ) ;
         all = all + tmpBuf[itemCount].length ;
      }
      all += 4+4+4+4+4;
      // m_objStrOffs must hold at least objCount+strCount entries, because that many are copied
      // into the header below.
      i = tdOb.m_objCount+tdOb.m_strCount;
      if (i > 0)
	  {all = all+ 4*i;}
      res = realocBuffer(null , 0 , all) ;
      j = 0 ;
      Convertion.setInt(res, j, all);
      j += 4 ;
      Convertion.setInt(res, j, tdOb.m_arrData.length);
      j += 4 ;
      Convertion.setInt(res, j, 0);
      j += 4 ;
      Convertion.setInt(res, j, tdOb.m_objCount);
      j += 4 ;
      Convertion.setInt(res, j, tdOb.m_strCount);
      j += 4 ;
      for ( int k = 0 ; k < i ; k ++ )
        { Convertion.setInt(res, j, tdOb.m_objStrOffs[k]);	j += 4 ; }

      for( itemCount = 0 ; itemCount < tdOb.m_arrData.length ; itemCount ++)       
      {
		  System.arraycopy( tmpBuf[itemCount] , 0 , res , j , tmpBuf[itemCount].length ) ;
          j += tmpBuf[itemCount].length ;
      }
      return res ;
   }

   /**
    * Writes a tag byte of 0, a 4-byte total length that includes those 5 header bytes, and then
    * each attribute in declared order. On reading, checkObjExist sees the 0 tag as an inline
    * object and skips the length, and bytesToObj_EXACT reads the attributes.
    */
   public static byte[] objToBytes( STRUCT tdOb, TypeDescriptor typeDesc) throws SQLException
   {
      byte [] res       = null ;
      int memSize       = typeDesc.getStrctMemSize() ;
      byte [][] tmpBuf    = new byte[memSize][] ;
      int i             = 0 ;
      int j             = 0 ;
      int all           = 0 ;
       
      for( i = 0 ; i < memSize ; i ++ )
      {
          tmpBuf[i] = typeDataToBytes( tdOb.m_attribs[i] , typeDesc.m_fieldsObj[i] ) ;
          all  = all + tmpBuf[i].length ;
      }
       
      all += 5;
      res= realocBuffer(null , 0 , all) ;
      i=0;
      Convertion.setByte (res, i, (byte)0);
      i++;
      Convertion.setInt (res, i, all);
      i += 4 ;
       
      for ( j = 0 ; j < memSize ; j ++ )
      {
         System.arraycopy( tmpBuf[j] , 0 , res , i , tmpBuf[j].length ) ;
          i += tmpBuf[j].length ;
      }
	  
      return res ;
   }
	
   /**
    * A record is a 4-byte total length, which includes itself, followed by the attributes. With no
    * tag byte, bytesToRecord reads it without the pack-id reference handling that objects get.
    */
   public static byte[] recordToBytes( STRUCT tdOb, TypeDescriptor typeDesc) throws SQLException
   {
      byte [] res       = null ;
      int memSize       = typeDesc.getStrctMemSize() ;
      byte [][] tmpBuf    = new byte[memSize][] ;
      int i             = 0 ;
      int j             = 0 ;
      int all           = 0 ;
       
      for( i = 0 ; i < memSize ; i ++ )
      {
          tmpBuf[i] = typeDataToBytes( tdOb.m_attribs[i] , typeDesc.m_fieldsObj[i] ) ;
          all += tmpBuf[i].length ;
      }
	   
	   all += 4 ;
      res= realocBuffer(null , 0 , all) ;
      i=0;
	   Convertion.setInt(res, i, all);
	   i += 4 ;
	    
      for ( j = 0 ; j < typeDesc.getStrctMemSize() ; j ++ )
      {
         System.arraycopy( tmpBuf[j] , 0 , res , i , tmpBuf[j].length ) ;
          i += tmpBuf[j].length ;
      }	  
      return res ;
   }


   /**
    * Reads the 4-byte length and the content that convertLobToBytes writes. The length is checked
    * against the bytes left before copying, and the cursor then moves past the content. The new
    * Blob wraps the copy and is bound to the descriptor's connection.
    */
   private static TypeData bytesToBlob(byte [] buf, TypeData td, TypeDescriptor typeDesc)throws SQLException
   {
      int   len = 0 ;
      byte [] tmpBuf = null ;
       
      len = Convertion.getInt (buf, td.m_offset);
      td.m_offset+=4;
      checkLength(buf, td.m_offset, len);
      tmpBuf = Convertion.getBytes (buf, td.m_offset, len);
      td.m_offset += len ;
      return new TypeData(new DmdbBlob(tmpBuf, typeDesc.m_conn), tmpBuf) ;
   }
    
   /**
    * Same layout and steps as bytesToBlob, with the content bytes wrapped in a DmdbClob.
    */
   private static TypeData bytesToClob(byte [] buf
		                              ,TypeData td
		                              ,TypeDescriptor typeDesc 
		                              ,String encoding)throws SQLException
   {
      int        len    = 0 ;
      byte [] tmpBuf = null ;
       
      len = Convertion.getInt (buf, td.m_offset);
      td.m_offset+=4;
      checkLength(buf, td.m_offset, len);
      tmpBuf = Convertion.getBytes (buf, td.m_offset, len);
      td.m_offset = td.m_offset + len ;
      return new TypeData(new DmdbClob(tmpBuf, typeDesc.m_conn), tmpBuf) ;
   }

   /**
    * Reads one member header written by typeDataToBytes: it skips the first byte, reads the
    * presence byte into mode and moves the cursor past both. It then dispatches on the type code.
    * When the low bit of mode is clear the result is a null node, and the cursor stays right after
    * the header. For nested types, bodyBuf keeps a copy of the raw body bytes.
    */
   private static TypeData bytesToTypeData(byte [] srcBuf 
	                                      ,TypeData td
	                                      ,TypeDescriptor typeDesc) throws SQLException 
   {
      int     mode        = 0 ;
      Object  resObj      = null ;
      byte [] bodyBuf     = null ;
      int     start       = 0 ;
      
      // the first byte is skipped, the second one carries the presence flag
      start = td.m_offset ;
      start ++ ;
      mode = Convertion.getByte(srcBuf , start ) ;
      start ++ ;
      td.m_offset = start ;

      switch (typeDesc.getDType())
      {            
          // Any nonzero presence byte reads as true. That byte is kept as the one-byte data
          // buffer, matching what typeDataToBytes writes for code 13, and no body follows.
          case 13 : 
             {
			boolean flag = false;
			if(mode != 0)
			  flag = true;
                return new TypeData ( new Boolean(flag)
                                     ,Convertion.getBytes (srcBuf, start-1, 1)) ;
             }
          case 12 : 
			{
				if ((mode & 0x01) != 0)
				{
					resObj = bytesToBlob(srcBuf, td, typeDesc);
				} else
				{
					resObj = new TypeData(null, null) ;
				}
			}
			break;
		case 19 : 
			{
				if ((mode & 0x01) != 0)
				{
					resObj = bytesToClob( srcBuf, td , typeDesc , typeDesc.getServerEncoding()) ;
				} else
				{
					resObj = new TypeData( null , null ) ;
				}
			}
			break;
         case 117 :
		{
			// The body slice runs from just after the header to wherever the nested reader left
			// the cursor. It stays null if that reader consumed nothing.
			if ((mode & 0x01) != 0)
			{
				ARRAY tmpObj = bytesToArray( srcBuf, td, typeDesc ) ;
				if (td.m_offset > start) {
					bodyBuf = Convertion.getBytes (srcBuf, start, td.m_offset - start);
				}
				resObj = new TypeData( tmpObj , bodyBuf ) ;
			} else 
			{
				resObj = new TypeData( null , null ) ;
			}
		}
		break ;
          case 119 : 
		{
		    if ((mode & 0x01 ) != 0) 
		    {
			// bytesToObj may return a STRUCT, an ARRAY for a collection descriptor, or an object
			// decoded earlier and found by pack id.
			Object  objTmp = bytesToObj( srcBuf, td ,typeDesc) ;
			if (td.m_offset > start) {
			    bodyBuf = Convertion.getBytes (srcBuf, start, td.m_offset - start);
			}
			resObj = new TypeData( objTmp , bodyBuf ) ;
		      } else 
		      {
			resObj = new TypeData( null , null ) ;
		      }
		}
		break ;
          case 121 : 
		{
		    if ((mode & 0x01 ) != 0) 
		    {
			STRUCT  objTmp = bytesToRecord( srcBuf, td ,typeDesc) ;
			if (td.m_offset > start) {
			    bodyBuf = Convertion.getBytes (srcBuf, start, td.m_offset - start);
			}
			resObj = new TypeData( objTmp , bodyBuf ) ;
		      } else 
		      {
			resObj = new TypeData( null , null ) ;
		      }
		}
		break ;
         case 122 :
		{
			if ((mode & 0x01) != 0)
			{
				ARRAY tmpObj = bytesToSArray( srcBuf, td, typeDesc ) ;
				if (td.m_offset > start) {
					bodyBuf = Convertion.getBytes (srcBuf, start, td.m_offset - start);
				}
				resObj = new TypeData( tmpObj , bodyBuf ) ;
			} else 
			{
				resObj = new TypeData( null , null ) ;
			}
		}
		break ;

          default : 
		{
                    // CType2JType works from a CommDesc, so one is built from this member's type
                    // info and LOB descriptor before the scalar is decoded.
                    if (( mode & 0x01 ) != 0) 
                    {
			   CommDesc comDesc = new CommDesc();
			   comDesc.getBaseInfo().setDTypeInfo(typeDesc.m_dTypeInfo);
			   comDesc.setLobDesc(typeDesc.m_lobDesc);
			   resObj = convertBytes2BaseData (comDesc, srcBuf, td, typeDesc.m_conn) ;
		    } else {
			resObj = new TypeData(null , null) ;
		    }
		}

      }

      return (TypeData)resObj ;
   }

   /**
    * Reads one tag byte. Tag 1 means the object was decoded earlier and a pack id follows. Any
    * other tag means the object is inline, and the 4-byte length after the tag is skipped, leaving
    * the cursor at the body.
    */
   private static boolean checkObjExist(byte [] buf , TypeData td)
   {
      byte  tmpTag = 0 ;
      
      tmpTag = Convertion.getByte(buf, td.m_offset);
      td.m_offset ++ ;

      if (tmpTag == 1) 
      {
          return true;
      } else 
      {
          td.m_offset+=4 ;
          return false ;
      }
   }
	
   /**
    * Reads a 4-byte pack id and accepts only ids from 0 to m_packid; anything else throws 6007. A
    * reference to an object whose decoding has not finished, such as its own enclosing object,
    * yields null, because bytesToObj fills the slot only after the body is read.
    */
   private static TypeData findObjByPackId(byte [] buf , TypeData td) throws SQLException
   {
       int tmpId = 0 ;
       tmpId = Convertion.getInt(buf, td.m_offset);
       td.m_offset+=4 ;
       if (tmpId < 0 || tmpId > td.m_packid)
           { DBError.throwSQLException( 6007 ) ;}
       return (TypeData)(td.m_objRefArr.get(tmpId)) ;
   }
   /**
    * Appends the slot and increments m_packid together, so m_packid stays equal to the index of
    * the last slot.
    */
   private static void addObjToRefArr (TypeData td ,Object tdOb)
   {
       td.m_objRefArr.add(tdOb);
       td.m_packid++;
   }
   /**
    * objId 4 selects the collection layout that bytesToClnt reads.
    */
   private static boolean checkObjClnt(TypeDescriptor typeDesc)
   {
       if ( typeDesc.m_objId == 4 )
           { return true; }
       return false ;
   }
   /**
    * Reads each attribute in declared order with its field descriptor through the shared cursor.
    * m_dataBuf receives a copy of all the attribute bytes, from the first attribute to the last.
    */
   private static STRUCT bytesToObj_EXACT(byte []        buf
	                                     ,TypeData       td
	                                     ,TypeDescriptor typeDesc) throws SQLException
   {
	   STRUCT rtnTd = new STRUCT (null,typeDesc);
        int  itemCount  = 0 ;
	   TypeDescriptor temp = null ;
	   int  i        = 0 ;

       itemCount =typeDesc.getStrctMemSize();

       int start = td.m_offset;    
        
       rtnTd.m_attribs = new TypeData[itemCount] ;
       for ( i = 0 ; i < itemCount ; i ++ )
	   { 
          temp = ((typeDesc.m_fieldsObj)[i]) ;
          rtnTd.m_attribs[i] = bytesToTypeData( buf , td , temp ) ;
       } 
       
       rtnTd.m_dataBuf = Convertion.getBytes (buf, start, (td.m_offset - start));
       return rtnTd ;
   }
   /**
    * Skips the 2-byte element type code written by ctlnToBytes and reads the element count. Each
    * element needs at least its two header bytes, so checking the count against the bytes left
    * rules out impossible counts before the array is allocated.
    */
   private static ARRAY bytesToNestTab(byte []        buf
	                                  ,TypeData       td
	                                  ,TypeDescriptor typeDesc) throws SQLException
   {
      TypeDescriptor itemTd = null ;
      int        start  = 0 ;
      int        i      = 0 ;
      int        count  = 0 ;
      ARRAY     rtnTd  = null ;
       
      td.m_offset += 2 ;
      count = Convertion.getInt(buf, td.m_offset);
      td.m_offset += 4 ;
      checkLength(buf, td.m_offset, count);
      start = td.m_offset ;
      rtnTd = new ARRAY( null , typeDesc) ;
      rtnTd.m_itemCount = count ;
      rtnTd.m_arrData   = new TypeData[count] ;
      for ( i = 0 ; i < count ; i ++ )
	  {
          itemTd = (typeDesc.m_arrObj) ;
          rtnTd.m_arrData[i] = bytesToTypeData( buf , td , itemTd ) ;
      } 	  
      rtnTd.m_dataBuf = Convertion.getBytes (buf, start, td.m_offset - start);
      
      return rtnTd ;
   }

   /**
    * Reads the 2-byte collection type. Types 1 and 2 are parsed as nested tables and type 3 is
    * rejected as unsupported. Any other value returns null, with the cursor left just after the
    * tag.
    */
   private static ARRAY bytesToClnt(byte []        buf
	                               ,TypeData       td
	                               ,TypeDescriptor typeDesc) throws SQLException
   {
	   short tmpTag  = 0 ;
	   ARRAY resArr = null ;
       
	   tmpTag = Convertion.getShort(buf, td.m_offset);
       td.m_offset+=2 ;
       switch (tmpTag)
       {
	           case 1 :
	           case 2 :
                  {
			         resArr = bytesToNestTab( buf, td , typeDesc ) ;
		         }
		         break ;
	
	           case 3 :
              {
                  DBError.throwUnsupportedSQLException () ;
		          }
		          break ;
       }
       
	   return resArr ;
   }

   /**
    * Entry point for decoding an object value. A null context creates a fresh one that starts at
    * offset 0 with an empty reference table. The tag byte decides whether a back-reference is
    * resolved or an inline body is decoded.
    */
   public static Object bytesToObj(byte []        buf
	                              ,TypeData       td
	                              ,TypeDescriptor typeDesc) throws SQLException
   {
	   TypeData  resObj = null ;
       if (td == null ) {td = new TypeData(null , null);}

       if (checkObjExist(buf, td)) {
           resObj = findObjByPackId(buf, td);
       } else {
           // Reserves the next pack id before the body is decoded, so ids follow the order in
           // which objects first appear, and nested objects get later ids. The slot is filled
           // with the decoded object for later references.
           addObjToRefArr(td, null);
           int packId = td.m_packid;
           if ( checkObjClnt(typeDesc) )
		   {
               resObj = bytesToClnt(buf, td , typeDesc) ;
           } else 
		   {
               resObj = bytesToObj_EXACT(buf, td , typeDesc) ;
           }    
           // Replaces the placeholder with the decoded object, so later references to this pack id
           // find it.
           td.m_objRefArr.set(packId, resObj);
       }  
       return resObj ;
   }
    
   /**
    * Mirrors arrayToBytes. It reads the five header ints into the ARRAY (m_bufLen, item count,
    * item size, object count and string count), then objCount+strCount offsets, then the items.
    * Each count is checked against the bytes left before any array is allocated. Example: with
    * both counts 0, the items begin 20 bytes after the starting offset.
    */
   public static ARRAY bytesToArray ( byte []        buf 
	                                 ,TypeData       td 
	                                 ,TypeDescriptor typeDesc)throws SQLException  
   {
      ARRAY     res    = new ARRAY(null, typeDesc) ;
      int       i      = 0 ;
      int       start  = 0 ;
      int       sumofdata = 0 ;
	   
      if ( td == null ) {td=new TypeData( null  , null  );}
      
      res.m_bufLen = Convertion.getInt(buf, td.m_offset);
      td.m_offset += 4 ;
       
      res.m_itemCount = Convertion.getInt(buf, td.m_offset);
      td.m_offset += 4 ;
      
      res.m_itemSize = Convertion.getInt (buf, td.m_offset);
      td.m_offset += 4 ;
      
      res.m_objCount = Convertion.getInt (buf, td.m_offset);
      td.m_offset+=4 ;
      
      res.m_strCount = Convertion.getInt (buf, td.m_offset);
      td.m_offset+=4 ;
       
      // Each count is checked on its own and then their sum. If the sum overflowed to a negative
      // int, the count < 0 test in checkLength rejects it.
      checkLength(buf, td.m_offset, res.m_objCount);
      checkLength(buf, td.m_offset, res.m_strCount);
      sumofdata = res.m_objCount + res.m_strCount;
      checkLength(buf, td.m_offset, sumofdata);

      res.m_objStrOffs = new int[sumofdata] ;
	  
      for ( i = 0 ; i < sumofdata ; i ++ )
	  {
          res.m_objStrOffs[i] = Convertion.getInt (buf, td.m_offset);
          td.m_offset+=4 ;
      }

      start = td.m_offset ;
      checkLength(buf, start, res.m_itemCount);
      res.m_arrData = new TypeData[res.m_itemCount] ;
      
      for ( i = 0 ; i < res.m_itemCount ; i ++ )
	  {
          res.m_arrData[i] = bytesToTypeData( buf , td , typeDesc.m_arrObj ) ;
      }
      
      // m_dataBuf holds only the item bytes; the header and the offset table are not included.
      res.m_dataBuf = Convertion.getBytes (buf, start, td.m_offset - start);
      
      return res ;
   }

   /**
    * Mirrors sarrayToBytes: a 4-byte total length, a 4-byte item count, and then that many items
    * through the shared cursor.
    */
   public static ARRAY bytesToSArray (byte []        buf
	                                 ,TypeData       td
	                                 ,TypeDescriptor typeDesc) throws SQLException
   {
       if ( td == null ) {td = new TypeData(null  , null );}
        
       ARRAY res = new ARRAY(null, typeDesc) ;
       res.m_bufLen = Convertion.getInt(buf, td.m_offset);
       td.m_offset += 4 ;
       
       res.m_itemCount = Convertion.getInt(buf, td.m_offset);
       td.m_offset+=4 ;
       
       int start = td.m_offset ;
       checkLength(buf, start, res.m_itemCount);
       res.m_arrData = new TypeData[res.m_itemCount] ;
       for (int i = 0 ; i < res.m_itemCount ; i ++ )
	   {
          res.m_arrData[i] = bytesToTypeData( buf , td , typeDesc.m_arrObj ) ;
       } 
       
       res.m_dataBuf = Convertion.getBytes (buf, start, td.m_offset - start);
       
       return res ;
   }


   /**
    * Mirrors recordToBytes: the 4-byte total length goes to m_bufLen, and then one member is read
    * per declared field.
    */
   public static STRUCT bytesToRecord (byte []        buf
	                                  ,TypeData       td 
	                                  ,TypeDescriptor typeDesc) throws SQLException
   {
       if ( td==null ) { td=new TypeData( null , null ) ;}

       STRUCT res = new STRUCT(null, typeDesc) ;
       res.m_bufLen = Convertion.getInt(buf, td.m_offset);
       td.m_offset += 4 ;
       int start = td.m_offset ;
       res.m_attribs = new TypeData[typeDesc.getStrctMemSize()] ;
       
	   for (int i = 0 ; i < typeDesc.getStrctMemSize() ; i ++ )
	   {
          res.m_attribs[i] = bytesToTypeData( buf , td , typeDesc.m_fieldsObj[i] ) ;
       }
       
       res.m_dataBuf = Convertion.getBytes (buf, start, td.m_offset - start);
       return res ;
   }
   
   /**
    * Skips the 4-byte marker without checking it, reads the check-info length and bytes into the
    * context, and sets the cursor at the start of the body. This matches the header that toBytes
    * writes.
    */
   private static void objBlob_GetChkBuf( byte [] objBlobBuf , TypeData td )
   {
       int i      = 4;
       int len  = 0 ;

       len= Convertion.getInt (objBlobBuf, i);
       i+=4;
       td.m_objBlobDescBuf = Convertion.getBytes (objBlobBuf, i, len);
       i += len ;
       td.m_isFromBlob = true ;
       td.m_offset = i ;
   }

   /**
    * Reads the whole blob content from position 1, places the cursor past the outer header and
    * decodes the body with bytesToObj. The body must therefore begin with the tag byte and 4-byte
    * length that objToBytes and ctlnToBytes write.
    */
   public static Object objBlobToObj( Blob blobOb , TypeDescriptor typeDesc) throws SQLException
   {
     byte []   buf = null ;
     TypeData  td  = new TypeData( null , null) ;
      
     buf = blobOb.getBytes(1, (int)blobOb.length()) ;
     objBlob_GetChkBuf(buf , td) ;
     
     return  bytesToObj( buf , td ,typeDesc) ;
   }

   /**
    * Strips the outer header that toBytes writes. The first int must equal the marker 78111999,
    * and the check-info bytes must equal the descriptor's getClassDescChkInfo(); either mismatch
    * throws. The rest is returned as a new array. Example: 6 check-info bytes in a 50-byte input
    * put the body at offset 14, giving a 36-byte result.
    */
   public static byte [] objBlobToBytes(byte [] tdOb , TypeDescriptor typeDesc) throws SQLException
   {
      int     k = 0 ;
      int     i = 0 ;
      int     j = 0 ;
      int   len = tdOb.length ;
      byte [] res = null ;       
      i = 0 ;
      
      j= Convertion.getInt (tdOb, i);
      i+=4;
      
      if ( 78111999 != j )
          { DBError.throwSQLException(Const.res.getString("error.invalidObjBlob")) ;}
      
      k = Convertion.getInt (tdOb, i);
      i += 4 ;
      
      if (0 != Comparison.compareBytes(Convertion.getBytes (tdOb, i, k), typeDesc.getClassDescChkInfo()) )
          { DBError.throwSQLException(Const.res.getString("error.invalidObjBlob")) ;}
      
      i+=k;
      k = len - i ;
      res = new byte[k] ;
      System.arraycopy(tdOb, i, res, 0, res.length);
      return res ;
	
   }

   /**
    * Rejects a negative count or offset, an offset past the end, or a count larger than the bytes
    * left, all with 6007. The test is written as count > buf.length - offset so that offset +
    * count cannot overflow. Example: buf length 10, offset 8, count 3 fails because 3 > 2.
    */
   private static void checkLength(byte [] buf, int offset, int count) throws SQLException
   {
      if (count < 0 || offset < 0 || offset > buf.length || count > buf.length - offset)
      {
          DBError.throwSQLException(6007);
      }
   }

   /**
    * A null buf gives a fresh array of size bytes, which is the case for every call in this file.
    * Otherwise the buffer grows to buf.length + size when used + size exceeds its length, keeping
    * the first used bytes; if not, the same array is returned.
    */
   private static byte[] realocBuffer( byte [] buf, int used ,int size)
   {
      byte [] pTmp = null ;      
      if (null == buf)
      {
          return new byte[size];
      }
      
      if ( size + used > buf.length )
      {
          pTmp = new byte[buf.length + size] ;
          System.arraycopy( buf , 0 , pTmp , 0 , used ) ;
      } else
      {
          pTmp = buf ;
      }
      
      return pTmp ;
   }

   /**
    * Reads a 2-byte length at the cursor. The value (short)65534, which is -2, marks a null; -1
    * means the real length follows in 4 more bytes. The bytes are then checked, copied and decoded
    * by type code through CType2JType. Example: a 2-byte length of 5 reads 5 bytes and moves the
    * cursor by 7. The descriptor's scale is passed as the length for the time-zone decoders.
    */
   private static TypeData convertBytes2BaseData( CommDesc      itemDesc
	                                            , byte []      buf
	                                            , TypeData     td 
	                                            ,DmdbConnection_bs sql) throws SQLException
   {
      int       dType      = itemDesc.getDType() ;
      int       itemLength = itemDesc.getScale() ;
      boolean   isNull     = false ;
      byte []   buffer     = null ;
      int         start      = 0 ;
      int         len        = 0 ;
      
      start = td.m_offset ;
       
      len = Convertion.getShort(buf, start);
      start += 2 ; 
      if (len == (short) 65534 )
      {
          len = 0;
          isNull = true ;
      }
      if ( -1 == len ) 
	  { 
         len = Convertion.getInt (buf, start);
         start += 4 ;
      }
      // For a null the cursor still moves past the length field, so the next member is read from
      // the right place.
      if ( isNull )
      {
          td.m_offset = start ;
          return new TypeData(null, null) ;
      } 
	  else 
	  {
	     checkLength(buf, start, len) ;
	     buffer = Convertion.getBytes(buf, start, len) ;
	  }
      
      td.m_offset = start + len ;

      
      switch( dType )
      {
         case 0 : 
		   case 1 :
		   case 2 :     return new TypeData(CType2JType.getString ( buffer, itemDesc , sql ,false) , buffer) ; 
		   case 3 :     
		   case 5 :     return new TypeData( new Byte(CType2JType.getByte(buffer, itemDesc , sql)) , buffer) ;
		   case 4 : 
		   case 17: 
		   case 18: return new TypeData(CType2JType.getBytes(buffer, itemDesc , sql) , buffer ) ;
		   case 6 :     return new TypeData( new Short( CType2JType.getShort( buffer, itemDesc , sql) ) , buffer ) ;
		   case 7 :     return new TypeData( new Integer( CType2JType.getInt( buffer, itemDesc , sql) ) , buffer ) ;
		   case 8 :     return new TypeData( new Long (CType2JType.getLong(buffer, itemDesc , sql)) , buffer ) ;
		   case 9 : 
		   case 24: return new TypeData(CType2JType.getBigDecimal(buffer, itemDesc , sql) , buffer ) ;
		   case 10:     return new TypeData( new Float(CType2JType.getFloat(buffer, itemDesc , sql)) , buffer ) ;
		   case 11: return new TypeData( new Double(CType2JType.getDouble(buffer, itemDesc , sql)) , buffer ) ;
		   case 14: return new TypeData(CType2JType.getDate(buffer, itemDesc , sql) , buffer ) ;
		   case 15: return new TypeData(CType2JType.getTime(buffer, itemDesc , sql) , buffer ) ;
		   case 16: return new TypeData(CType2JType.getTimestamp(buffer, itemDesc , sql) , buffer ) ;
	     case 20: return new TypeData(CType2JType.getIntervalYM( buffer , itemDesc ,sql ,false) , buffer ) ;
	     case 21: return new TypeData(CType2JType.getIntervalDT( buffer , itemDesc ,sql ,false) , buffer ) ;
	     case 22: return new TypeData( Convertion.bytesToTimeZone(buffer, itemLength) , buffer) ;
	     case 23: return new TypeData( Convertion.bytesToDateTimeZone(buffer, itemLength) , buffer) ;
         default          : DBError.throwUnsupportedSQLException() ;
      }
      return new TypeData(null, buffer) ;
   }

   /**
    * Starts at position 1, the first element.
    */
   public Object toJavaArray( ARRAY X, int recLen , int destDmCode ) throws SQLException
   { return toJavaArray(X, 1, recLen , destDmCode) ; }

   /**
    * If m_objArray is set, it is returned as it is, and the range and target code are ignored.
    * Otherwise recLen elements are copied from the 1-based position startSt into an array typed by
    * destDmCode, so startSt 3 with recLen 2 reads indexes 2 and 3. The range must lie inside
    * m_arrData. Null elements stay null, and codes with no case throw as unsupported.
    */
   public Object toJavaArray( ARRAY X, long startSt , int recLen , int destDmCode ) throws SQLException {
      Object[]  var   = null ;
      int i = 0 ;
      int     realS = (int)(startSt - 1);

      if ( X.m_objArray != null ) {
         return X.m_objArray ;
      }
       
      switch (destDmCode) {
		   case 0:
		   case 1:
		   case 2:
              String[] tmpStrArray = new String[recLen];
              for ( i = 0; i < recLen; i++) {
                 TypeData tmpData = (X.m_arrData)[realS + i] ;
                 if ( tmpData == null || tmpData.m_dumyData == null ) continue ;
                 // Elements of these codes must hold String values; each one is copied into a new
                 // String.
                 tmpStrArray[i] = new String((String)tmpData.m_dumyData) ;
              }
              var = tmpStrArray ;
              break;

		   case 3:
		   case 5:
              Byte[] tmpByteArray = new Byte[recLen];
		    for ( i = 0; i < recLen; i++) {
                 TypeData tmpData = (X.m_arrData)[realS + i] ;
                 if ( tmpData == null || tmpData.m_dumyData == null ) continue ;
                 tmpByteArray[i] = new Byte(((Byte)tmpData.m_dumyData).byteValue()) ;
		    }
              var = tmpByteArray ;
              break;

		   case 4:
		   case 17:
		   case 18:
		    { var = new byte[recLen][];
		       for ( i = 0; i < recLen; i++) {
                    TypeData tmpData = (X.m_arrData)[realS + i] ;
		         if ( tmpData != null && tmpData.m_dumyData != null ) {
                       byte[] tmpBbuf = (byte[])tmpData.m_dumyData ;				
			         // Empty byte arrays are left as null entries, so the result does not tell an
			         // empty value from a null one.
			         if (tmpBbuf.length > 0 ) ((byte[][])var)[i] = tmpBbuf;
			    }
		       }
		    }
		    break;

		   case 6:
		    { var = new Short[recLen];
		       for ( i = 0; i < recLen; i++) {
                    TypeData tmpData = (X.m_arrData)[realS + i] ;
		         if ( tmpData != null && tmpData.m_dumyData != null ){
                       ((Short[])var)[i] = new Short(((Short)tmpData.m_dumyData).shortValue());
			    } else ((Short[])var)[i] = null;
		       }
		    }
		    break;

		   case 7:
		    { var = new Integer[recLen];
		       for ( i = 0; i < recLen; i++) {
                    TypeData tmpData = (X.m_arrData)[realS + i] ;
		         if ( tmpData != null && tmpData.m_dumyData != null ){
                       ((Integer[])var)[i] = new Integer(((Integer)tmpData.m_dumyData).intValue());
			    } else ((Integer[])var)[i] = null;
		       }
		    }
		    break;

		   case 8:
		    { var = new Long[recLen];
		       for ( i = 0; i < recLen; i++) {
                    TypeData tmpData = (X.m_arrData)[realS + i] ;
		         if ( tmpData != null && tmpData.m_dumyData != null ){
                       ((Long[])var)[i] = new Long(((Long)tmpData.m_dumyData).longValue());
			    } else ((Long[])var)[i] = null;
		       }
		    }
		    break;

		   case 9:
		   case 24:
		    { var = new BigDecimal[recLen];
		       for ( i = 0; i < recLen; i++) {
                    TypeData tmpData = (X.m_arrData)[realS + i] ;
		         if ( tmpData != null && tmpData.m_dumyData != null ){
                       ((BigDecimal[])var)[i] = new BigDecimal(String.valueOf(tmpData.m_dumyData));
			    } else ((BigDecimal[])var)[i] = null;
		       }
		    }
		    break;

		   case 10:
		    { var = new Float[recLen];
		       for ( i = 0; i < recLen; i++) {
                    TypeData tmpData = (X.m_arrData)[realS + i] ;
		         if ( tmpData != null && tmpData.m_dumyData != null ){
                       ((Float[])var)[i] = new Float(((Float)tmpData.m_dumyData).floatValue());
			    } else ((Float[])var)[i] = null;
		       }
		    }
		    break;

		   case 11:
		    { var = new Double[recLen];
		       for ( i = 0; i < recLen; i++) {
                    TypeData tmpData = (X.m_arrData)[realS + i] ;
		         if ( tmpData != null && tmpData.m_dumyData != null ){
                       ((Double[])var)[i] = new Double(((Double)tmpData.m_dumyData).doubleValue());
			    } else ((Double[])var)[i] = null;
		       }
		    }
		    break;

		   case 12:
		    { var = new DmdbBlob[recLen];
		       for ( i = 0; i < recLen; i++) {
                    TypeData tmpData = (X.m_arrData)[realS + i] ;
		         if ( tmpData != null && tmpData.m_dumyData != null ){
                       ((DmdbBlob[])var)[i] = (DmdbBlob)((DmdbBlob)tmpData.m_dumyData).clone();
			    } else ((DmdbBlob[])var)[i] = null;
		       }
		    }
		    break;

		   case 13:
		    { var = new Boolean[recLen];
		       for ( i = 0; i < recLen; i++) {
                    TypeData tmpData = (X.m_arrData)[realS + i] ;
		         if ( tmpData != null && tmpData.m_dumyData != null ){
                       ((Boolean[])var)[i] = new Boolean(((Boolean)tmpData.m_dumyData).booleanValue());
			    } else ((Boolean[])var)[i] = null;
		       }
		    }
		    break;

		   case 14:
		    { var = new Date[recLen];
		       for ( i = 0; i < recLen; i++) {
                    TypeData tmpData = (X.m_arrData)[realS + i] ;
                 // Date, Time and Timestamp values are placed directly, so the caller gets the
                 // same objects the array holds.
                 if ( tmpData != null && tmpData.m_dumyData != null ){
                    ((Date[])var)[i] = (Date)(tmpData.m_dumyData) ;
                 }
		       }
		    }
		    break;

		   case 15:
		    { var = new Time[recLen];
		       for ( i = 0; i < recLen; i++) {
                    TypeData tmpData = (X.m_arrData)[realS + i] ;
                 if ( tmpData != null && tmpData.m_dumyData != null ){
                    ((Time[])var)[i] = (Time)(tmpData.m_dumyData) ;
                 }
		       }
		    }
		    break;

		   case 16:
		    { var = new Timestamp[recLen];
		       for ( i = 0; i < recLen; i++) {
                    TypeData tmpData = (X.m_arrData)[realS + i] ;
		         if ( tmpData != null && tmpData.m_dumyData != null ){
                    ((Timestamp[])var)[i] = (Timestamp)(tmpData.m_dumyData) ;
                 }
		       }
		    }
		    break;

		   case 19:
		    { var = new DmdbClob[recLen];
		       for ( i = 0; i < recLen; i++) {
                    TypeData tmpData = (X.m_arrData)[realS + i] ;
		         if ( tmpData != null && tmpData.m_dumyData != null ){
                       ((DmdbClob[])var)[i] = (DmdbClob)((DmdbClob)tmpData.m_dumyData).clone();
			    } else ((DmdbClob[])var)[i] = null;
		       }
		    }
		    break;

		   case 20:
		    { var = new DmdbIntervalYM[recLen];
		       for ( i = 0; i < recLen; i++) {
                    TypeData tmpData = (X.m_arrData)[realS + i] ;
		         if ( tmpData != null && tmpData.m_dumyData != null ){
                    ((DmdbIntervalYM[])var)[i] = (DmdbIntervalYM)tmpData.m_dumyData;
                 }
		       }
		    }
		    break;

		   case 21:
		    { var = new DmdbIntervalDT[recLen];
		       for ( i = 0; i < recLen; i++) {
                    TypeData tmpData = (X.m_arrData)[realS + i] ;
		         if ( tmpData != null && tmpData.m_dumyData != null ){
                    ((DmdbIntervalDT[])var)[i] = (DmdbIntervalDT)tmpData.m_dumyData;
                 }
		       }
		    }
		    break;

		   case 22:
                 case 23:
		    { var = new DmdbTimeZone[recLen];
		       for ( i = 0; i < recLen; i++) {
                       TypeData tmpData = (X.m_arrData)[realS + i] ;
                       if ( tmpData != null && tmpData.m_dumyData != null ){
                          ((DmdbTimeZone[])var)[i] = (DmdbTimeZone)tmpData.m_dumyData;
                       }
		       }
		    }
		    break;

		   case 122:
              case 117:
		    { var = new ARRAY[recLen];
		       for ( i = 0; i < recLen; i++) {
                    TypeData tmpData = (X.m_arrData)[realS + i] ;
		         if ( tmpData != null && tmpData.m_dumyData != null ){
                    ((ARRAY[])var)[i] = (ARRAY)tmpData.m_dumyData;
                 }  else ((ARRAY[])var)[i] = null;
		       }
		    }
		    break;

		   case 121:
              case 119:
		    { var = new  STRUCT[recLen];
		       for ( i = 0; i < recLen; i++) {
                    TypeData tmpData = (X.m_arrData)[realS + i] ;
		         if ( tmpData != null && tmpData.m_dumyData != null ){
                    ((STRUCT[])var)[i] = (STRUCT)tmpData.m_dumyData;
                 }  else ((STRUCT[])var)[i] = null;
		       }
		    }
		    break;

		   default:
		    DBError.throwUnsupportedSQLException () ;
		    return null ;
         }

       return var ;
   }

   /**
    * Works only when m_objArray holds a primitive array; if none is set it returns null.
    * destDmCode 1 to 5 must pair with short[], int[], long[], float[] and double[] in that order,
    * and any other pairing throws 6007. startRn is 1-based, so startRn 1 with recLen 3 copies the
    * first three values.
    */
   Object toNumericArray( ARRAY X,long startRn ,int recLen ,int destDmCode)throws SQLException{
      if (null == X.m_objArray) return null;
      int startSt = (int)(startRn - 1);
      Object var = null;
      if (destDmCode == 1 && X.m_objArray instanceof short[]) {
 		   short[] newArray = new short[recLen];
		   System.arraycopy(X.m_objArray, startSt, newArray, 0, recLen);
 		   var = newArray;
      } else if (destDmCode == 2 && X.m_objArray instanceof int[]) {
 		   int[] newArray = new int[recLen];
 		   System.arraycopy(X.m_objArray, startSt, newArray, 0, recLen);
 		   var = newArray;
      } else if (destDmCode == 3 && X.m_objArray instanceof long[]) {
 		   long[] newArray = new long[recLen];
 		   System.arraycopy(X.m_objArray, startSt, newArray, 0, recLen);
 		   var = newArray;
      } else if (destDmCode == 4 && X.m_objArray instanceof float[]) {
 		   float[] newArray = new float[recLen];
 		   System.arraycopy(X.m_objArray, startSt, newArray, 0, recLen);
 		   var = newArray;
      } else if (destDmCode == 5 && X.m_objArray instanceof double[]) {
 		   double[] newArray = new double[recLen];
 		   System.arraycopy(X.m_objArray, startSt, newArray, 0, recLen);
 		   var = newArray;
      } else {
    	   DBError.throwSQLException (6007) ;
      }
      return var;
   }

   /**
    * Returns the value unchanged; the map argument is not consulted.
    */
   Object toJava(Object X, Map map ) {
      return X;
   }

   /**
    * Returns null when the struct has no attributes. The attribute count must equal the number of
    * item descriptors, or structMemNotMatch is thrown. The result holds each attribute's
    * m_dumyData, passed through toJava.
    */
   Object[] toJavaArray(STRUCT X) throws SQLException
   {
       Object[]        objs = null ;
       TypeDescriptor[] tDes = null ;

       if (null == X.getAttribsTypeData() || X.getAttribsTypeData().length <= 0 ) return null ;
       tDes = X.m_strctDesc.getItemsDesc();
       if (X.getAttribsTypeData().length != tDes.length) {
	  throw new SQLException(Const.res.getString("error.structMemNotMatch"));
       }
       objs = new Object[tDes.length];
       for ( int i = 0; i < tDes.length; i++)
	   { objs[i] = toJava(X.getAttribsTypeData()[i].m_dumyData, null); }
       return objs;
   }

   /**
    * Serializes a top-level ARRAY or STRUCT and prefixes the marker 78111999, the check-info
    * length and the check-info bytes, the header that objBlobToBytes checks and strips. Only codes
    * 117, 119, 121 and 122 produce a body, so the descriptor must have one of them. Example: 6
    * check-info bytes and a 30-byte body give 44 bytes.
    */
   public static byte[] toBytes( TypeData X , TypeDescriptor emDesc ) throws SQLException
   {
       byte []    resBytes = null ;
       byte []    tmpBytes = null ;
       byte []    chkInfo = emDesc.getClassDescChkInfo();
       int              j  = 0 ;

       switch (emDesc.getDType())
       {
           case 117	: 
				 {tmpBytes = arrayToBytes( (ARRAY)X , emDesc ) ; } ;break ; 
           case 119 : 
                 {tmpBytes =  objToBytes( (STRUCT)X , emDesc ) ; } ; break ;
           case 121 : 
                 {tmpBytes =  recordToBytes( (STRUCT)X , emDesc ) ; } ; break ;
           case 122 : 
				 {tmpBytes = sarrayToBytes( (ARRAY)X , emDesc ) ; } ;break ; 
       }
       resBytes = new byte[8+ chkInfo.length+ tmpBytes.length] ;
       j=0;
       Convertion.setInt (resBytes, j, 78111999);
       j+=4 ;
       Convertion.setInt (resBytes, j, chkInfo.length);
       j += 4 ;
       System.arraycopy(chkInfo, 0, resBytes, j, chkInfo.length);
       j += chkInfo.length ;
       System.arraycopy(tmpBytes, 0, resBytes, j , tmpBytes.length);
	   return resBytes ;
	}
}
